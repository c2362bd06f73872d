package boone.spike;

import boone.Link;
import boone.Neuron;
import boone.map.Function;

/**
 * A spike on its way through a link to a neuron, due at a given time. Events
 * are ordered by time.
 */
public class SpikeEvent implements Comparable<SpikeEvent> {

    private final double time;
    private final Link link;
    private final Neuron destination;
    private final Function function;
    private final int type;

    /**
     * Creates a spike event.
     *
     * @param time the time the spike arrives.
     * @param link the link it travels through.
     * @param destination the neuron it arrives at.
     * @param function its effect on the destination over the time since it
     * arrived.
     * @param type the kind of event.
     */
    public SpikeEvent(double time, Link link, Neuron destination, Function function, int type) {
        this.time = time;
        this.link = link;
        this.destination = destination;
        this.function = function;
        this.type = type;
    }

    public double getTime() {
        return time;
    }

    public Neuron getDestination() {
        return destination;
    }

    public Function getFunction() {
        return function;
    }

    @Override
    public int compareTo(SpikeEvent other) {
        return Double.compare(time, other.time);
    }

}
