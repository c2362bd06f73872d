package boone;

import boone.map.Function;
import boone.util.CloneException;
import boone.util.Common;
import boone.util.Nets;
import boone.util.Xml;

import org.jdom2.Element;

/**
 * A weighted link from a source neuron to a sink neuron. It carries the
 * source's output as its value to the sink.
 */
public class Link implements Cloneable {

    /**
     * The ID, unique in the net; -1 until the net gives one.
     */
    protected long id = -1;
    protected Neuron source;
    protected Neuron sink;
    protected double weight;
    protected double value;
    protected Function activationFn;

    public Link() {
    }

    /**
     * Creates a link and joins it to both neurons.
     *
     * @param source the neuron the link comes from.
     * @param sink the neuron the link leads to.
     * @param weight the link's weight.
     */
    public Link(Neuron source, Neuron sink, double weight) {
        this.weight = weight;
        join(source, sink);
    }

    @Override
    public Link clone() {
        try {
            return (Link) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new CloneException(e);
        }
    }

    /**
     * Hands this link to its sink, which adds it to its input.
     */
    public void calculate() {
        sink.addLinkInput(this);
    }

    /**
     * Gives the link a random weight in [-1, 1).
     */
    public void randomize() {
        randomize(-1, 1);
    }

    /**
     * Gives the link a random weight in [min, max).
     *
     * @param min the lowest weight.
     * @param max the highest weight.
     */
    public void randomize(double min, double max) {
        weight = Common.getRandom(min, max);
    }

    /**
     * Takes the place of the given link: its ID, its ends, and its place in
     * both neurons' link lists.
     *
     * @param other the link to replace.
     */
    public void replaceFrom(Link other) {
        id = other.id;
        source = other.source;
        sink = other.sink;
        source.links.set(source.links.indexOf(other), this);
        sink.links.set(sink.links.indexOf(other), this);
    }

    public boolean isOutputOf(Neuron neuron) {
        return source == neuron;
    }

    /**
     * Returns whether the link has lost its source or sink.
     *
     * @return {@code true} if the source or sink is {@code null}.
     */
    public boolean isDangling() {
        return source == null || sink == null;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return "Link " + id;
    }

    public Function getActivationFn() {
        return activationFn;
    }

    public void setActivationFn(Function activationFn) {
        this.activationFn = activationFn;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public Neuron getSink() {
        return sink;
    }

    public Element toXML(Element parent) {
        Element elem = Xml.addStorable(parent, "link", this);
        elem.setAttribute("id", String.valueOf(id));
        elem.setAttribute("source", String.valueOf(source.id));
        elem.setAttribute("sink", String.valueOf(sink.id));
        elem.setAttribute("weight", String.valueOf(weight));
        return elem;
    }

    /**
     * Reads the link and joins it to the neurons of the given net that its
     * source and sink IDs name.
     *
     * @param xml the element that {@code toXML} wrote.
     * @param net the net whose neurons the link joins.
     */
    public void fromXML(Element xml, NeuralNet net) {
        id = Xml.getProperty(xml, "id", id);
        weight = Xml.getProperty(xml, "weight", weight);
        join(Nets.searchNeuron(net.getNeurons(), Xml.getProperty(xml, "source", -1L)),
                Nets.searchNeuron(net.getNeurons(), Xml.getProperty(xml, "sink", -1L)));
    }

    private void join(Neuron source, Neuron sink) {
        this.source = source;
        this.sink = sink;
        source.links.add(this);
        sink.links.add(this);
    }

}
