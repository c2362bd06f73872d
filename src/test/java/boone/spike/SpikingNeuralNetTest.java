/*
 * Tests the spiking net. Spikes fed to the input neurons travel through delayed links and make the
 * output neuron fire at the times recorded in its spike list. innervate can return while the net
 * is still running. Each run therefore waits until the net is inactive before reading the output
 * neuron's spike times. The tests cover simulated and real time, stopping at a time limit and
 * resuming, clones that stay separate, saving and loading, randomizing links, and storing spikes
 * in a SpikeSet.
 */
package boone.spike;

import static boone.TestNets.neuron;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import boone.NeuralNet;
import boone.Neuron;
import boone.io.IOFilter;
import boone.neurons.NeuronList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpikingNeuralNetTest {

    /**
     * Two input neurons, each linked to one output neuron with the given
     * weight and delay.
     */
    static SpikingNeuralNet net(double weight, double delay1, double delay2) {
        SpikingNeuralNet net = new SpikingNeuralNet();
        Neuron out = neuron(net, new SpikingNeuron(), Neuron.Kind.OUTPUT);
        double[] delays = {delay1, delay2};
        for (double delay : delays) {
            // The output neuron is added first, so it is neuron 0 and the inputs are neurons 1 and
            // 2; link i comes from input i + 1.
            SpikingLink link = new SpikingLink(neuron(net, new SpikingNeuron(), Neuron.Kind.INPUT), out, weight);
            link.setDelay(delay);
            net.addLink(link);
        }
        return net;
    }

    static List<Double> run(SpikingNeuralNet net, List<Double> spikes1, List<Double> spikes2,
            double timeLimit) throws InterruptedException {
        SpikeSet set = new SpikeSet();
        set.setInputSpikes(net.getInputNeuron(0), new ArrayList<Double>(spikes1));
        set.setInputSpikes(net.getInputNeuron(1), new ArrayList<Double>(spikes2));
        net.setInput(set);
        net.innervate(timeLimit);
        // Waits until the net goes inactive before the output is read.
        await(() -> !net.isActive());
        return output(net);
    }

    static List<Double> output(NeuralNet net) {
        return ((SpikingNeuron) net.getOutputNeuron(0)).getSpikes();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 2 ms for up to five seconds and then asserts the condition, so a run that
        // never finishes fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void simulatedTimeFiresAtSpikeTimePlusDelayAndStopsAtTheLimit() throws InterruptedException {
        // Input 1's spike at 1.0 arrives after its delay of 1.5, at 2.5; its spike at 100.0 would
        // arrive at 101.5, past the limit of 50, so it is still pending.
        SpikingNeuralNet net = net(1, 1.5, 1);
        assertEquals(List.of(2.5), run(net, List.of(1.0, 100.0), List.of(), 50));
        assertTrue(net.hasMoreSpikes());
        assertEquals(2.5, net.getLatestSpikeTime());

        // Resuming after stop runs past the old limit and delivers the spike due at 101.5, and the
        // net stays active until it is stopped again.
        net.stop();
        net.resume();
        assertTrue(net.isActive());
        await(() -> output(net).size() == 2);
        assertEquals(List.of(2.5, 101.5), output(net));
        assertFalse(net.hasMoreSpikes());
        assertTrue(net.isActive());
        net.stop();
        assertFalse(net.isActive());

        SpikingNeuralNet pair = net(0.6, 1, 1);
        // Spikes arriving at 2 and 2.2 fire the output together; those arriving at 11 and 14,
        // three apart, do not, yet the one at 14 is still the latest event before the limit.
        assertEquals(List.of(2.2), run(pair, List.of(1.0, 10.0, 100.0), List.of(1.2, 13.0), 50));
        assertEquals(14.0, pair.getLatestSpikeTime());
    }

    @Test
    void realTimeFiresNotBeforeItsDueTime() throws InterruptedException {
        // In real-time mode, the spike sent at 50 over a link with delay 100 is due at 150.
        SpikingNeuralNet net = net(1, 100, 1);
        net.setRealTimeMode(true);
        long start = System.currentTimeMillis();
        SpikeSet set = new SpikeSet();
        set.setInputSpikes(net.getInputNeuron(0), List.of(50.0));
        net.setInput(set);
        net.innervate(400);
        await(() -> !output(net).isEmpty());
        // The output must not fire before 150 ms of wall time have passed since the start.
        assertTrue(System.currentTimeMillis() - start >= 150);
        assertEquals(List.of(150.0), output(net));
        await(() -> !net.isActive());
    }

    @Test
    void clonedNeuronsKeepTheirSpikesApart() {
        SpikingNeuralNet net = new SpikingNeuralNet();
        // All three neurons are clones of one prototype, and SpikingNeuron.clone gives each clone
        // fresh lists.
        NeuronList clones = new NeuronList(3, new SpikingNeuron());
        for (Neuron clone : clones) {
            neuron(net, clone, Neuron.Kind.INPUT);
        }
        SpikeSet set = new SpikeSet();
        set.setInputSpikes(clones.get(0), List.of(1.0));
        // setInput alone records the input spikes on the input neuron, so only clone 0 must show
        // 1.0; if the clones shared a list, all three would.
        net.setInput(set);
        assertEquals(List.of(1.0), ((SpikingNeuron) clones.get(0)).getSpikes());
        assertEquals(List.of(), ((SpikingNeuron) clones.get(1)).getSpikes());
        assertEquals(List.of(), ((SpikingNeuron) clones.get(2)).getSpikes());
    }

    static String text(NeuralNet net) {
        return new XMLOutputter().outputString(net.toXML(new Element("parent")));
    }

    @Test
    void savedNetLoadsWithItsSpikingNeuronsAndLinks(@TempDir File dir)
            throws IOException, InterruptedException {
        SpikingNeuralNet net = net(0.6, 1, 2);
        ((SpikingLink) net.getLink(1)).setActivationFn(new PostsynapticPotential(3));
        File file = new File(dir, "net.xml");
        net.save(file, new IOFilter());
        SpikingNeuralNet back = SpikingNeuralNet.load(file, new IOFilter());

        assertEquals(text(net), text(back));
        for (int i = 0; i < 3; i++) {
            assertTrue(back.getNeuron(i) instanceof SpikingNeuron);
        }
        // The second link's delay of 2 must survive saving and loading.
        assertEquals(2, ((SpikingLink) back.getLink(1)).getDelay());
        // The spike from 9.0 arrives at 11, the one from 10.5 at 11.5: with the default time
        // constant of 1 the sum would stay below 1.
        List<Double> spikes1 = List.of(1.0, 10.5, 100.0);
        List<Double> spikes2 = List.of(0.2, 9.0);
        List<Double> expected = run(net, spikes1, spikes2, 50);
        assertEquals(List.of(2.2, 11.5), expected);
        // The loaded net must fire at the same times as the original, which also shows that the
        // time constant of 3 was kept.
        assertEquals(expected, run(back, spikes1, spikes2, 50));
    }

    @Test
    void randomizeKeepsWeightOneAndDelaysInRangeAndReplaceLinkTakesTheNewDelay()
            throws InterruptedException {
        SpikingLink link = new SpikingLink();
        link.setWeight(0.5);
        for (int i = 0; i < 20; i++) {
            // Whatever the range asked for, the delay stays at least 0 and at most the upper
            // bound: 0 to 5 by default, and 0 to 3 when the range is -2 to 3.
            link.randomize();
            assertTrue(link.getDelay() >= 0 && link.getDelay() <= 5);
            link.randomize(-2, 3);
            assertTrue(link.getDelay() >= 0 && link.getDelay() <= 3);
        }
        // With a minimum of 4 above a maximum of 1, the delay becomes 4, the same result
        // Common.limitToRange gives when min is above max; the weight of 0.5 is reset to 1.
        link.randomize(4, 1);
        assertEquals(4, link.getDelay());
        assertEquals(1, link.getWeight());

        SpikingNeuralNet net = net(1, 1, 1);
        net.replaceLink(net.getLink(0), link);
        // The new link's delay of 4 moves the spike sent at 1.0 to an arrival at 5.0.
        assertEquals(List.of(5.0), run(net, List.of(1.0, 100.0), List.of(), 50));
    }

    @Test
    void spikeSetKeepsSpikesByNeuronID() {
        SpikingNeuralNet net = net(1, 1, 1);
        Neuron first = net.getNeuron(0);
        Neuron last = net.getNeuron(2);
        SpikeSet set = new SpikeSet();
        set.setInputSpikes(last, List.of(1.0));
        set.setTargetSpikes(last, List.of(2.0));
        set.setOutputSpikes(last, List.of(3.0));
        set.setOutputSpikes(first, List.of(4.0));
        assertEquals(3, set.size());
        // A neuron with nothing stored for a kind of spike gives null rather than an empty list,
        // and spikes of the same neuron are kept apart by kind.
        assertNull(set.getInputSpikes(first));
        assertEquals(List.of(1.0), set.getInputSpikes(last));
        assertNull(set.getTargetSpikes(net.getNeuron(1)));
        assertEquals(List.of(2.0), set.getTargetSpikes(last));
        assertEquals(List.of(4.0), set.getOutputSpikes(first));
        assertEquals(List.of(3.0), set.getOutputSpikes(last));
    }

}
