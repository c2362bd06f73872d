package boone.neurons;

import boone.Link;
import boone.NeuralNet;
import boone.Neuron;
import boone.io.Storable;
import boone.util.Common;

import java.util.ArrayList;
import java.util.Random;

import org.jdom2.Element;

/**
 * {@code NeuronList} is a {@code List} of {@code Neuron}s. It provides
 * operations for modifying and configuring lists of neurons.
 *
 */
public class NeuronList extends ArrayList<Neuron> implements Storable, Cloneable {

    /**
     * The network whose neurons are stored in this list.
     */
    public NeuralNet net;

    /**
     * Creates a new, empty, {@code NeuronList}.
     */
    public NeuronList() {
    }

    /**
     * Creates a new {@code NeuronList} with clones of the given neuron.
     *
     * @param size the desired amount of neurons to clone.
     * @param original the neuron to clone.
     */
    public NeuronList(int size, Neuron original) {
        // This sets only the initial capacity; the loop adds independent clones.
        super(size);
        for (int i = 0; i < size; i++) {
            add(original.clone());
        }
    }

    public NeuronList(NeuralNet net) {
        super(net.getNeuronCount());
        this.net = net;
    }

    /**
     * Sorts the neuron array in topological order. Returns {@code true} if
     * successful, {@code false} if this is not possible (neural network has one
     * or more feedback loops).<p>
     *
     * @return {@code true} if successful.
     */
    public boolean sortTopological() {
        NeuronList ready = new NeuronList();
        Neuron current;

        for (Neuron neuron : this) {
            // During the sort, layer holds the number of input links not yet released by a placed
            // predecessor. Neurons at 0 are the starting sources.
            neuron.setLayer(neuron.getInputLinkCount());
            if (neuron.getLayer() == 0) {
                if (!neuron.isInputNeuron()) {
                    // The neuron is still used as a source after this warning.
                    System.out.println("Warning! " + neuron + " has zero input links.");
                }
                ready.add(neuron);
            }
        }

        NeuronList sorted = new NeuronList();

        while (ready.size() > 0) {
            // Removing from the front gives FIFO order, so neurons come out roughly layer by
            // layer.
            current = ready.remove(0);
            sorted.add(current);
            for (Link link : current.getLinks()) {
                if (link.isOutputOf(current)) {
                    Neuron dest = link.getSink();
                    // At 0 every predecessor has been placed. The layer then becomes one more than
                    // the layer of the predecessor that released it.
                    dest.setLayer(dest.getLayer() - 1);
                    if (dest.getLayer() == 0) {
                        dest.setLayer(current.getLayer() + 1);
                        ready.add(dest);
                    }
                }
            }
        }

        // Neurons on a cycle never reach 0, so the list comes out short. This list then stays
        // unchanged, but the layer values have already been overwritten.
        if (sorted.size() == size()) {
            clear();
            addAll(sorted);
            return true;
        }
        return false;
    }

    /**
     * Shuffles the neuron array by swapping randomly chosen pairs of neurons.
     */
    public void sortRandom() {
        Random rand = Common.getRandom();
        int size = size();
        if (size == 0) {
            return;
        }
        // A quarter of the size is used, with at least one swap. For example, 10 neurons give 2
        // swaps, and a pair with equal indices swaps nothing.
        int swaps = Math.max(size / 4, 1);
        for (int i = 0; i < swaps; i++) {
            Common.swap(this, rand.nextInt(size), rand.nextInt(size));
        }
    }

    /**
     * Returns a String representing this list, one neuron per line.
     *
     * @return a String representing this list.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Neuron neuron : this) {
            sb.append(neuron).append('\n');
        }
        return sb.toString();
    }

    @Override
    public void fromXML(Element xml) {
    }

    @Override
    public Element toXML(Element xml) {
        return null;
    }

}
