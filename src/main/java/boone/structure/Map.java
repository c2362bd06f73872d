package boone.structure;

import boone.Link;
import boone.NeuralNet;
import boone.Neuron;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The structure of a neural net: which neuron feeds which. Two nets have
 * the same structure when their maps have the same string form.
 */
public class Map {

    private final String structure;

    /**
     * Records the structure of the given net.
     *
     * @param net the net whose structure to record.
     */
    public Map(NeuralNet net) {
        List<Neuron> neurons = new ArrayList<Neuron>(net.getNeurons());
        Collections.sort(neurons);
        StringBuilder sb = new StringBuilder();
        for (Neuron neuron : neurons) {
            sb.append(neuron.getID()).append(':');
            for (Link link : neuron.getLinks()) {
                if (link.isOutputOf(neuron)) {
                    sb.append(' ').append(link.getSink().getID());
                }
            }
            sb.append('\n');
        }
        structure = sb.toString();
    }

    /**
     * Returns each neuron's ID with the IDs of the neurons its output links
     * reach, one neuron a line.
     */
    @Override
    public String toString() {
        return structure;
    }

}
