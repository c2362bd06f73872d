/*
 * Tests that a max pool neuron outputs the largest of its inputs, sets the winning input's link
 * weight to 1 and the other weights to 0, and moves these weights when a different input wins.
 */
package boone.neurons;

import static boone.TestNets.link;
import static boone.TestNets.neuron;
import static org.junit.jupiter.api.Assertions.assertEquals;

import boone.Link;
import boone.NeuralNet;
import boone.Neuron;

import java.util.List;

import org.junit.jupiter.api.Test;

class MaxPoolNeuronTest {

    @Test
    void passesOnTheLargestInputAndWeightsItsLink() {
        NeuralNet net = new NeuralNet();
        Neuron pool = neuron(net, new MaxPoolNeuron(), Neuron.Kind.OUTPUT);
        Link[] links = new Link[3];
        for (int i = 0; i < 3; i++) {
            links[i] = link(net, neuron(net, Neuron.Kind.INPUT), pool, 0.5);
        }

        // The starting weights of 0.5 do not scale the output: the largest input, 0.9, passes
        // through unchanged.
        net.setInput(List.of(0.2, 0.9, 0.4));
        net.innervate();
        assertEquals(0.9, pool.getOutput());
        assertEquals(List.of(0.0, 1.0, 0.0),
                List.of(links[0].getWeight(), links[1].getWeight(), links[2].getWeight()));

        net.setInput(List.of(0.7, 0.1, 0.4));
        net.innervate();
        assertEquals(0.7, pool.getOutput());
        assertEquals(List.of(1.0, 0.0, 0.0),
                List.of(links[0].getWeight(), links[1].getWeight(), links[2].getWeight()));
    }

}
