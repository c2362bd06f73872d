/*
 * Tests sorting in NeuronList. sortTopological orders the neurons so that each follows the ones
 * feeding it, numbers their layers by the longest path from the input, and returns false on a
 * cycle. sortRandom may only reorder the neurons, never add or drop them.
 */
package boone.neurons;

import static boone.TestNets.link;
import static boone.TestNets.neuron;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import boone.NeuralNet;
import boone.Neuron;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class NeuronListTest {

    @Test
    void sortTopologicalPutsEachNeuronAfterItsFeedersAndSetsLayers() {
        NeuralNet net = new NeuralNet();
        // The neurons are added out of order, so the sort has to move them.
        Neuron out = neuron(net, Neuron.Kind.OUTPUT);
        Neuron hidden2 = neuron(net, Neuron.Kind.HIDDEN);
        Neuron in = neuron(net, Neuron.Kind.INPUT);
        Neuron hidden1 = neuron(net, Neuron.Kind.HIDDEN);
        link(net, in, hidden1, 1);
        link(net, hidden1, hidden2, 1);
        link(net, hidden2, out, 1);
        // The shortcut from in to out alone would put out on layer 1, but the longer path through
        // both hidden neurons puts it on layer 3.
        link(net, in, out, 1);

        NeuronList list = net.getNeurons();
        assertTrue(list.sortTopological());
        assertEquals(List.of(in, hidden1, hidden2, out), list);
        assertEquals(List.of(0, 1, 2, 3),
                List.of(in.getLayer(), hidden1.getLayer(), hidden2.getLayer(), out.getLayer()));

        // The back link closes a cycle, so the sort fails and leaves the order from the previous
        // sort in place.
        link(net, hidden2, hidden1, 1);
        assertFalse(list.sortTopological());
        assertEquals(List.of(in, hidden1, hidden2, out), list);
    }

    @Test
    void sortRandomKeepsTheSameNeurons() {
        NeuronList list = new NeuronList(9, new Neuron());
        List<Neuron> before = List.copyOf(list);
        list.sortRandom();
        assertEquals(9, list.size());
        assertEquals(new HashSet<>(before), new HashSet<>(list));
    }

}
