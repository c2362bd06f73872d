/*
 * Tests that functions, positions, topologies and whole nets survive being written to XML and read
 * back. Two objects count as equal when they print the same XML text. Functions are also compared
 * by their values. The saved-file test also runs the original and the loaded net on the same
 * input, to show that the loaded neurons and weights compute the same outputs.
 */
package boone;

import static boone.TestNets.link;
import static boone.TestNets.neuron;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import boone.io.IOFilter;
import boone.io.Storable;
import boone.map.Function;
import boone.map.HexagonTopology;
import boone.map.Position;
import boone.neurons.MaxPoolNeuron;
import boone.util.Xml;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageTest {

    /**
     * Writes the object under a throwaway parent element and prints it, giving a string that two
     * objects share only if they write the same XML.
     */
    static String text(Storable storable) {
        return new XMLOutputter().outputString(storable.toXML(new Element("parent")));
    }

    /**
     * Writes the object under a fresh parent, then reads back the child with the name that toXML
     * gave it; Xml.getStorable builds the copy from the class recorded in that child.
     */
    static Object roundTrip(Storable storable) {
        Element parent = new Element("parent");
        String name = storable.toXML(parent).getName();
        return Xml.getStorable(parent, name);
    }

    @Test
    void functionsPositionsAndTopologiesComeBackEqual() {
        // Nested functions and splines check that inner functions and node arrays are written and
        // read as well as plain parameters.
        Function[] functions = {
            new Function.Scaled(2, 1, new Function.Sigmoid()),
            new Function.Composition(new Function.AtMost(0.5), new Function.Scaled(3, -1, new Function.Sinus(0.5))),
            new Function.NaturalSpline(new double[]{2, 0, 1, 4, 9, 16}),
            new Function.CatmullRomSpline(new double[]{3, 0, 1, 4, 9, 16, 25, 36})
        };
        for (Function function : functions) {
            Function back = (Function) roundTrip(function);
            assertEquals(text(function), text(back));
            // Samples x from -4 upward in steps of 0.7 and compares the copy's values with the
            // original's.
            for (double x = -4; x <= 4; x += 0.7) {
                assertEquals(function.map(x), back.map(x), 1e-12);
            }
        }
        Position position = new Position(1.5f, -2, 3);
        assertEquals(position.toString(), roundTrip(position).toString());
        // A 5 by 4 topology must come back with 20 neurons and the same grid sizes.
        HexagonTopology topology = (HexagonTopology) roundTrip(new HexagonTopology(5, 4));
        assertEquals(20, topology.getTotalNeurons());
        assertArrayEquals(new int[]{5, 4}, topology.getNeurons());
    }

    /**
     * Adds a named, positioned hidden neuron and a max pool output fed by both inputs to the
     * feed-forward net, so the XML has to carry names, positions and a neuron subclass.
     */
    static NeuralNet net() {
        NeuralNet net = TestNets.feedForward();
        net.getNeuron(2).setName("hidden");
        net.getNeuron(2).getPosition().set(1, 2, 3);
        Neuron pool = neuron(net, new MaxPoolNeuron(), Neuron.Kind.OUTPUT);
        link(net, net.getInputNeuron(0), pool, 1);
        link(net, net.getInputNeuron(1), pool, 1);
        return net;
    }

    @Test
    void netComesBackEqualFromXML() {
        NeuralNet net = net();
        NeuralNet back = new NeuralNet();
        // Only the net's XML element is passed through here; the next test goes through save and
        // load on a file.
        back.fromXML(net.toXML(new Element("parent")));
        assertEquals(text(net), text(back));
    }

    @Test
    void savedNetLoadsWithItsNeuronsKindsLinksAndWeights(@TempDir File dir) throws IOException {
        NeuralNet net = net();
        File file = new File(dir, "net.xml");
        net.save(file, new IOFilter());
        NeuralNet back = NeuralNet.load(file, new IOFilter());

        assertEquals(text(net), text(back));
        assertEquals(2, back.getInputNeuronCount());
        assertEquals(2, back.getOutputNeuronCount());
        assertTrue(back.getNeuron(2).isHiddenNeuron());
        assertTrue(back.getOutputNeuron(1) instanceof MaxPoolNeuron);
        // The in2-to-hidden link has weight -1.5 in TestNets.feedForward, so finding it here shows
        // that links are reattached to the right neurons.
        assertEquals(-1.5, back.getInputNeuron(1).getLinkTo(back.getNeuron(2)).getWeight());
        for (NeuralNet n : List.of(net, back)) {
            n.setInput(List.of(0.3, 0.8));
            // Both nets get the input (0.3, 0.8), so equal outputs show that the loaded net
            // computes as the original does.
            n.innervate();
        }
        assertEquals(net.getOutputNeuron(0).getOutput(), back.getOutputNeuron(0).getOutput());
        // The max pool output passes on the larger of its two inputs, 0.8.
        assertEquals(0.8, back.getOutputNeuron(1).getOutput());
    }

}
