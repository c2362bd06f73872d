package boone.map;

import boone.Link;
import boone.Neuron;
import boone.PatternSet;
import boone.Trainer;

import java.util.List;

/**
 * Trains a self-organizing map: the weights from the input neurons to each
 * output neuron are that neuron's place in the input space, and each input
 * draws its winning neuron and the winner's neighbours towards it.
 */
public class SOMTrainer extends Trainer {

    private Topology topology;
    private double learningRate;
    private int radius;

    /**
     * Creates a trainer for the map laid out by the given topology.
     *
     * @param topology the map's topology.
     * @param learningRate the rate of the first cycle, shrinking linearly over
     * the cycles.
     * @param radius the neighbourhood radius of the first cycle, shrinking
     * linearly to 0 over the cycles.
     */
    public SOMTrainer(Topology topology, double learningRate, int radius) {
        this.topology = topology;
        this.learningRate = learningRate;
        this.radius = radius;
    }

    /**
     * Returns the output neuron whose weights from the input neurons are
     * nearest the input.
     */
    @Override
    public Neuron getWinningNeuron(List<Double> input) {
        Neuron winner = null;
        double minDistance = Double.MAX_VALUE;
        for (int j = 0; j < net.getOutputNeuronCount(); j++) {
            Neuron neuron = net.getOutputNeuron(j);
            double distance = 0;
            for (int i = 0; i < net.getInputNeuronCount(); i++) {
                double diff = input.get(i) - net.getInputNeuron(i).getLinkTo(neuron).getWeight();
                distance += diff * diff;
            }
            if (distance < minDistance) {
                minDistance = distance;
                winner = neuron;
            }
        }
        return winner;
    }

    /**
     * Runs the net's maxCycles cycles over the patterns, moving the winner of
     * each input and its neighbours towards the input.
     *
     * @param patterns the patterns whose inputs to train on.
     */
    public void train(PatternSet patterns) {
        int cycles = net.getMaxCycles();
        for (int cycle = 0; cycle < cycles; cycle++) {
            double left = 1 - (double) cycle / cycles;
            double rate = learningRate * left;
            int cycleRadius = (int) Math.round(radius * left);
            for (List<Double> input : patterns.getInputs()) {
                for (Neuron neuron : topology.getNeighbors(getWinningNeuron(input), cycleRadius)) {
                    for (int i = 0; i < net.getInputNeuronCount(); i++) {
                        Link link = net.getInputNeuron(i).getLinkTo(neuron);
                        link.setWeight(link.getWeight() + rate * (input.get(i) - link.getWeight()));
                    }
                }
            }
        }
    }

}
