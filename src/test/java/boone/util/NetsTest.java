/*
 * Checks the Nets helpers on fresh nets from TestNets.feedForward(): ID lookups of neurons and
 * links, finding a dangling link after a neuron is removed, purify on an extra dead-end hidden
 * neuron, and structural comparison of Maps with isSame.
 */
package boone.util;

import static boone.TestNets.link;
import static boone.TestNets.neuron;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import boone.Link;
import boone.NeuralNet;
import boone.Neuron;
import boone.TestNets;
import boone.structure.Map;

import java.util.List;

import org.junit.jupiter.api.Test;

class NetsTest {

    @Test
    void searchesFindByIDAndGiveNullForAnUnknownID() {
        NeuralNet net = TestNets.feedForward();
        Neuron in = net.getInputNeuron(0);
        Neuron hidden = net.getNeuron(2);
        // Lookup goes by ID and returns the stored object itself, for hidden and input neurons
        // alike; 99 is an ID the test expects no neuron or link to carry, so it gives null.
        assertSame(hidden, Nets.searchNeuron(net.getNeurons(), hidden.getID()));
        assertSame(in, Nets.searchNeuron(net.getNeurons(), in.getID()));
        assertNull(Nets.searchNeuron(net.getNeurons(), 99));

        Link toHidden = in.getLinkTo(hidden);
        Link toOut = in.getLinkTo(net.getOutputNeuron(0));
        assertSame(toOut, Nets.searchLink(in.getLinks(), toOut.getID()));
        assertNull(Nets.searchLink(in.getLinks(), 99));

        // Removing the hidden neuron leaves its incoming link in the input's list;
        // searchDanglingLink finds only a link whose target is gone, so the link to the
        // still-present output gives null.
        net.removeNeuron(hidden);
        assertSame(toHidden, Nets.searchDanglingLink(in.getLinks(), toHidden.getID()));
        assertNull(Nets.searchDanglingLink(in.getLinks(), toOut.getID()));
    }

    @Test
    void purifyRemovesAHiddenNeuronWithoutOutputsAndItsLinks() {
        NeuralNet net = TestNets.feedForward();
        Neuron dead = neuron(net, Neuron.Kind.HIDDEN);
        link(net, net.getInputNeuron(0), dead, 1);
        link(net, net.getInputNeuron(1), dead, 1);

        // The expected 3 matches the one neuron and two links added above; afterwards input 0
        // keeps only its two original links.
        assertEquals(3, Nets.purify(net));
        assertEquals(4, net.getNeuronCount());
        assertEquals(4, net.getLinkCount());
        assertNull(Nets.searchNeuron(net.getNeurons(), dead.getID()));
        assertEquals(2, net.getInputNeuron(0).getLinkCount());
    }

    @Test
    void isSameTellsEqualStructuresFromDifferentOnes() {
        NeuralNet other = TestNets.feedForward();
        Map map = new Map(TestNets.feedForward());
        assertTrue(Nets.isSame(List.of(map, new Map(other))));
        // One extra input-to-output link is enough for isSame to report the two structures as
        // different.
        link(other, other.getInputNeuron(1), other.getOutputNeuron(0), 1);
        assertFalse(Nets.isSame(List.of(map, new Map(other))));
    }

}
