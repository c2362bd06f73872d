package boone.spike;

import boone.Link;
import boone.Neuron;
import boone.map.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * A neuron of a spiking net. It sums the potentials of the spikes received
 * since it last fired, and fires when its activation function maps the sum
 * to 1.
 */
public class SpikingNeuron extends Neuron {

    private SpikeEventBuffer buffer;

    /**
     * The times this neuron fired.
     */
    private List<Double> spikes = new ArrayList<Double>();

    /**
     * The events received since this neuron last fired.
     */
    private List<SpikeEvent> received = new ArrayList<SpikeEvent>();

    public SpikingNeuron() {
        activationFn = new Function.AtLeast();
    }

    @Override
    public SpikingNeuron clone() {
        SpikingNeuron clone = (SpikingNeuron) super.clone();
        clone.spikes = new ArrayList<Double>();
        clone.received = new ArrayList<SpikeEvent>();
        return clone;
    }

    /**
     * Fires a spike at the given time through each output link.
     *
     * @param time the spike's time.
     */
    public void fire(double time) {
        spikes.add(time);
        for (Link link : links) {
            if (link.isOutputOf(this)) {
                link.setValue(time);
                link.calculate();
            }
        }
    }

    /**
     * Takes the event just taken from the buffer, and fires at its time when
     * the potentials of the events received since the last spike add up
     * enough.
     */
    @Override
    public void calculate() {
        SpikeEvent event = buffer.getPreviousHead();
        received.add(event);
        double sum = 0;
        for (SpikeEvent e : received) {
            sum += e.getFunction().map(event.getTime() - e.getTime());
        }
        if (activationFn.map(sum) == 1) {
            received.clear();
            fire(event.getTime());
        }
    }

    @Override
    public void reset() {
        super.reset();
        spikes.clear();
        received.clear();
    }

    /**
     * Returns the times this neuron fired since its last reset.
     *
     * @return the spike times.
     */
    public List<Double> getSpikes() {
        return spikes;
    }

    public void setBuffer(SpikeEventBuffer buffer) {
        this.buffer = buffer;
    }

}
