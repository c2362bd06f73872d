/*
 * Keeps input, target and output spike lists for each neuron in the PatternSet's inputs, targets
 * and outputs lists, at the index given by the neuron's ID. Getters return null for an ID past the
 * stored range. Setters replace an existing entry or grow the list with null gaps.
 */
package boone.spike;

import boone.Neuron;
import boone.PatternSet;

import java.util.List;

public class SpikeSet extends PatternSet {

    public List<Double> getInputSpikes(Neuron neuron) {
        // Returns null rather than throwing when no entry reaches this neuron's ID.
        if (size() > neuron.getID()) {
            return getInputs().get((int) neuron.getID());
        }
        return null;
    }

    public void setInputSpikes(Neuron neuron, List<Double> spikes) {
        List<List<Double>> inputs = getInputs();
        if (inputs.size() > neuron.getID()) {
            inputs.set((int) neuron.getID(), spikes);
        } else {
            // Pads with nulls up to the ID so the spikes land at index ID; for size 2 and ID 5,
            // nulls go to 2, 3 and 4 and the spikes to 5.
            for (int id = inputs.size(); id < neuron.getID(); id++) {
                inputs.add(null);
            }
            inputs.add(spikes);
        }
    }

    public List<Double> getTargetSpikes(Neuron neuron) {
        if (getTargets().size() > neuron.getID()) {
            return getTargets().get((int) neuron.getID());
        }
        return null;
    }

    public void setTargetSpikes(Neuron neuron, List<Double> spikes) {
        List<List<Double>> targets = getTargets();
        if (targets.size() > neuron.getID()) {
            targets.set((int) neuron.getID(), spikes);
        } else {
            for (int id = targets.size(); id < neuron.getID(); id++) {
                targets.add(null);
            }
            targets.add(spikes);
        }
    }

    public List<Double> getOutputSpikes(Neuron neuron) {
        if (getOutputs().size() > neuron.getID()) {
            return getOutputs().get((int) neuron.getID());
        }
        return null;
    }

    public void setOutputSpikes(Neuron neuron, List<Double> spikes) {
        List<List<Double>> outputs = getOutputs();
        if (outputs.size() > neuron.getID()) {
            outputs.set((int) neuron.getID(), spikes);
        } else {
            for (int id = outputs.size(); id < neuron.getID(); id++) {
                outputs.add(null);
            }
            outputs.add(spikes);
        }
    }

    @Override
    public SpikeSet clone() throws CloneNotSupportedException {
        return (SpikeSet) super.clone();
    }

}
