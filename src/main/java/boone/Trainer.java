package boone;

import java.util.List;

/**
 * Trains a neural net.
 */
public abstract class Trainer {

    /**
     * The net this trainer trains.
     */
    protected NeuralNet net;

    public void setNetwork(NeuralNet net) {
        this.net = net;
    }

    /**
     * Returns the neuron that wins the given input.
     *
     * @param input one value for each input neuron.
     *
     * @return the winning neuron.
     */
    public abstract Neuron getWinningNeuron(List<Double> input);

}
