package boone.spike;

import boone.Link;
import boone.NeuralNet;
import boone.Neuron;
import boone.map.Function;
import boone.util.Common;
import boone.util.Xml;

import org.jdom2.Element;

/**
 * Defines a relationship between two spiking neurons in a spiking neural net.
 * A link defines the source and destination neurons, and the weight of the
 * connection.
 */
public class SpikingLink extends Link {

    private SpikeEventBuffer buffer;
    private double delay;

    public SpikingLink() {
        // The no-argument constructor starts with weight 1.0; the three-argument one keeps the
        // given weight.
        super();
        setWeight(1.0);
        setActivationFn(new PostsynapticPotential());
    }

    public SpikingLink(Neuron source, Neuron destination, double weight) {
        super(source, destination, weight);
        setActivationFn(new PostsynapticPotential());
    }

    /**
     * Returns a clone of this SpikingLink. The clone's source and destination
     * neurons and weight is identical to this SpikingLink.
     *
     * @return a clone of this SpikingLink.
     */
    @Override
    public SpikingLink clone() {
        return (SpikingLink) super.clone();
    }

    @Override
    public void calculate() {
        // The event is due at value plus delay. For example, value 2.0 and delay 1.5 give 3.5. The
        // weight is applied by wrapping the activation in Function.Scaled. The buffer must be set
        // first.
        SpikeEvent event = new SpikeEvent(value + delay, this, getSink(),
                new Function.Scaled(getWeight(), 0.0, getActivationFn()), 1);
        buffer.add(event);
    }

    @Override
    public void randomize() {
        // The weight stays fixed at 1; only the delay is randomized, between 0 and 5.
        weight = 1.0;
        setDelay(Common.getRandom(0.0, 5.0));
    }

    @Override
    public void randomize(double min, double max) {
        weight = 1.0;
        // min is raised to at least 0, and max to at least min. For example, (-2, 3) gives a delay
        // between 0 and 3, and (4, 1) gives 4.
        min = Common.limitToRange(min, 0.0, min);
        max = Common.limitToRange(max, min, max);
        setDelay(Common.getRandom(min, max));
    }

    @Override
    public void replaceFrom(Link source) { 
        // The link given as source is detached from the event buffer so it no longer schedules
        // events.
        super.replaceFrom(source);
        ((SpikingLink) source).setBuffer(null);
    }
    
    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public void setBuffer(SpikeEventBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void fromXML(Element xml, NeuralNet net) {
        super.fromXML(xml, net);
        delay = Xml.getProperty(xml, "delay", delay);
        // This reads the nested element that toXML writes with activationFn.toXML; the two must
        // stay in sync.
        activationFn = (Function) Xml.getStorable(xml, "activationFn");
    }

    @Override
    public Element toXML(Element xml) {
        Element elem = super.toXML(xml);
        elem.setAttribute("delay", String.valueOf(delay));
        activationFn.toXML(elem);
        return elem;
    }

    @Override
    public String toString() {
        return getName() + " " + getActivationFn().getClass().getSimpleName()
                + String.format(" %.2f", delay);
    }

}
