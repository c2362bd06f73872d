package boone;

/**
 * Builds the nets the tests use.
 */
public class TestNets {

    public static Neuron neuron(NeuralNet net, Neuron neuron, Neuron.Kind kind) {
        neuron.setKind(kind);
        net.addNeuron(neuron);
        return neuron;
    }

    public static Neuron neuron(NeuralNet net, Neuron.Kind kind) {
        return neuron(net, new Neuron(), kind);
    }

    public static Link link(NeuralNet net, Neuron source, Neuron sink, double weight) {
        Link link = new Link(source, sink, weight);
        net.addLink(link);
        return link;
    }

    /**
     * Two input neurons feeding a hidden and an output neuron, the hidden one
     * feeding the output one.
     */
    public static NeuralNet feedForward() {
        NeuralNet net = new NeuralNet();
        Neuron in1 = neuron(net, Neuron.Kind.INPUT);
        Neuron in2 = neuron(net, Neuron.Kind.INPUT);
        Neuron hidden = neuron(net, Neuron.Kind.HIDDEN);
        Neuron out = neuron(net, Neuron.Kind.OUTPUT);
        link(net, in1, hidden, 0.5);
        link(net, in2, hidden, -1.5);
        link(net, in1, out, 2);
        link(net, hidden, out, 0.25);
        return net;
    }

}
