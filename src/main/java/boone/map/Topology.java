package boone.map;

import boone.NeuralNet;
import boone.Neuron;
import boone.io.Storable;
import boone.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Describes a self-organizing map topology.
 */
public abstract class Topology implements Cloneable, Storable {

    protected static final int EMPTY = -1;

    /**
     * The SOM's neural network.
     */
    protected NeuralNet net;

    /**
     * Cached list of output neurons neighboring the previous BMU.
     */
    private List<Neuron> neighbors = new ArrayList<Neuron>();

    /**
     * The last neuron whose list of neighbors was searched.
     */
    private Neuron lastNeuron;

    /**
     * The last radius value used when this map's neighbors were calculated.
     */
    private int lastRadius;

    /**
     * Returns a clone of this Topology.
     *
     * @return a clone of this Topology.
     */
    @Override
    public Topology clone() {
        try {
            // Object.clone copies fields by reference, so the clone shares net with this instance.
            // It gets its own copy of the cached neighbors list.
            Topology clone = (Topology) super.clone();
            clone.neighbors = new ArrayList<Neuron>(neighbors);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, because this class implements Cloneable.
            return null;
        }
    }

    /**
     * Returns the self-organizing map's neural network.
     *
     * @return the SOM's neural network.
     */
    public NeuralNet getNet() {
        return net;
    }

    /**
     * Assigns the self-organizing map's neural network.
     *
     * @param net the SOM's neural network.
     */
    public void setNet(NeuralNet net) {
        this.net = net;
    }

    /**
     * Returns the list of output neurons whose topological distance to the
     * given neuron is less than or equal to the given radius. This method is
     * typically called with the index of the BMU returned by the algorithm.
     *
     * @param neuron the neuron whose neighbors to search.
     * @param radius the maximum significant distance to the given neuron.
     *
     * @return the neighbors of the given neuron within the given radius.
     */
    public List<Neuron> getNeighbors(Neuron neuron, int radius) {

        // The cache is keyed on neuron identity (==) and radius. A hit returns the same list
        // instance, and that list is cleared and refilled by the next call with different
        // arguments.
        if (neuron == lastNeuron && radius == lastRadius) {
            return neighbors;
        }

        // The cache keys are updated before the list is rebuilt.
        lastNeuron = neuron;
        lastRadius = radius;

        neighbors.clear();
        // The given neuron is always element 0 of the result, even for radius 0.
        neighbors.add(neuron);

        if (radius <= 0) {
            return neighbors;
        }

        // The contract requires clearMap before any setMapValue. The starting neuron is marked
        // with distance 0.
        clearMap();
        setMapValue((int) neuron.getID(), 0);

        for (int i = 0; i < neighbors.size(); i++) {
            searchNeighbors((int) neighbors.get(i).getID(), radius);
        }
        return neighbors;
    }

    /**
     * Calculates an appropriate placement of output neurons in the map's
     * internal coordinate system, and assigns the calculated positions to the
     * output neurons in the self-organizing map's neural network.<p>
     *
     * This method may be called more than once to refine an existing map. If
     * this method is called and the output neurons have not been changed
     * (added, deleted, moved), this method uses the neuron positions it
     * calculated previously.<p>
     *
     * @return {@code true} if successful, {@code false} if this is the first
     * time this method has been called or if the number of neurons or their
     * positions has changed since the last call.
     */
    public abstract boolean arrangeNeurons();

    /**
     * Adds the specified output neuron to the list of neighbors. This method
     * should be called from within the {@code searchNeighbors} method whenever
     * a neighbor is found.
     *
     * @param neuron the output neuron to add.
     */
    protected void addNeighbor(int neuron) {
        // The int is an output-neuron index; getNeighbors passes getID() cast to int.
        neighbors.add(net.getOutputNeuron(neuron));
    }

    /**
     * Returns an array containing the discretized coordinates of each output
     * neuron.
     *
     * @return the discretized coordinates of each output neuron in the map's
     * neural network.
     */
    public abstract int[] getNeurons();

    /**
     * Returns an array containing the actual coordinates of each output
     * neuron.
     *
     * @return the actual coordinates of each output neuron in the map's neural
     * network.
     */
    public abstract double[] getSizes();

    /**
     * Sets the value of the given neuron in the map data. 
     *
     * @param neuron the neuron whose value to set.
     * @param value the value to assign to the neuron.
     */
    protected abstract void setMapValue(int neuron, int value);

    /**
     * Returns the total amount of neurons in the topology.
     *
     * @return the total amount of neurons in the topology.
     */
    public abstract int getTotalNeurons();

    /**
     * Clears the internal mapping data.
     */
    protected abstract void clearMap();

    /**
     * Searches for output neurons neighboring the specified output neuron, and
     * if found, sets their value to radiusFound. Must call {@code clearMap}
     * before calling {@code setMapValue} for any neuron.
     *
     * @param bmu the winning neuron.
     * @param radiusFound the value to assign to neighbors within the radius.
     */
    protected abstract void searchNeighbors(int bmu, int radiusFound);

    @Override
    public Element toXML(Element xml) {
        // Writes only the element tag; no fields of the topology are stored here.
        return Xml.addStorable(xml, "topology", this);
    }

}
