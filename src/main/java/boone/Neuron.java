package boone;

import boone.io.Storable;
import boone.map.Function;
import boone.map.Position;
import boone.util.CloneException;
import boone.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A neuron of a neural net. It holds every link it takes part in, as source
 * or sink, and maps its link input through its activation function to its
 * output.
 */
public class Neuron implements Storable, Cloneable, Comparable {

    /**
     * The kinds of neuron; the net files each neuron by its kind.
     */
    public enum Kind {
        INPUT, HIDDEN, OUTPUT
    }

    /**
     * The ID, unique in the net; -1 until the net gives one.
     */
    protected long id = -1;
    protected String name = "";
    protected Kind kind = Kind.HIDDEN;
    protected int layer;
    protected Position position = new Position();
    protected Function activationFn = new Function.Sigmoid();
    protected double bias;
    protected boolean usingBias = true;
    /**
     * The sum of the inputs received since the last calculation.
     */
    protected double linkInput;
    protected double output;
    protected List<Link> links = new ArrayList<Link>();

    public Neuron() {
    }

    /**
     * Returns an unlinked copy of this neuron, without an ID.
     *
     * @return a clone of this neuron.
     */
    @Override
    public Neuron clone() {
        try {
            Neuron clone = (Neuron) super.clone();
            clone.id = -1;
            clone.links = new ArrayList<Link>();
            clone.position = position.clone();
            clone.activationFn = activationFn.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new CloneException(e);
        }
    }

    /**
     * Orders neurons by ID.
     */
    @Override
    public int compareTo(Object other) {
        return Long.compare(id, ((Neuron) other).id);
    }

    /**
     * Resets the neuron's input and output to 0.
     */
    public void reset() {
        linkInput = 0;
        output = 0;
    }

    /**
     * Maps the link input plus the bias, when used, through the activation
     * function to the output, and passes the output on through each output
     * link. An input neuron passes its input on unchanged.
     */
    public void calculate() {
        output = isInputNeuron() ? linkInput
                : activationFn.map(usingBias ? linkInput + bias : linkInput);
        linkInput = 0;
        for (Link link : links) {
            if (link.isOutputOf(this)) {
                link.setValue(output);
                link.calculate();
            }
        }
    }

    /**
     * Adds the value of the given input link, times its weight, to the link
     * input.
     *
     * @param link the input link that passes its value on.
     */
    public void addLinkInput(Link link) {
        linkInput += link.getValue() * link.getWeight();
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public boolean isInputNeuron() {
        return kind == Kind.INPUT;
    }

    public boolean isHiddenNeuron() {
        return kind == Kind.HIDDEN;
    }

    public boolean isOutputNeuron() {
        return kind == Kind.OUTPUT;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Position getPosition() {
        return position;
    }

    public void setUsingBias(boolean usingBias) {
        this.usingBias = usingBias;
    }

    public double getOutput() {
        return output;
    }

    /**
     * Returns the list of this neuron's links, input and output; changes to
     * it change the neuron.
     *
     * @return the neuron's links.
     */
    public List<Link> getLinks() {
        return links;
    }

    public Link getLink(int index) {
        return links.get(index);
    }

    public int getLinkCount() {
        return links.size();
    }

    public int getInputLinkCount() {
        int count = 0;
        for (Link link : links) {
            if (link.getSink() == this) {
                count++;
            }
        }
        return count;
    }

    public int getOutputLinkCount() {
        int count = 0;
        for (Link link : links) {
            if (link.isOutputOf(this)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the output link from this neuron to the given one.
     *
     * @param sink the neuron the link leads to.
     *
     * @return the link, or {@code null} if there is none.
     */
    public Link getLinkTo(Neuron sink) {
        for (Link link : links) {
            if (link.isOutputOf(this) && link.getSink() == sink) {
                return link;
            }
        }
        return null;
    }

    @Override
    public Element toXML(Element parent) {
        Element elem = Xml.addStorable(parent, "neuron", this);
        elem.setAttribute("id", String.valueOf(id));
        elem.setAttribute("name", name);
        elem.setAttribute("kind", kind.name());
        elem.setAttribute("bias", String.valueOf(bias));
        position.toXML(elem);
        activationFn.toXML(elem);
        return elem;
    }

    @Override
    public void fromXML(Element xml) {
        id = Xml.getProperty(xml, "id", id);
        name = Xml.getProperty(xml, "name", name);
        kind = Kind.valueOf(Xml.getProperty(xml, "kind", kind.name()));
        bias = Xml.getProperty(xml, "bias", bias);
        position = (Position) Xml.getStorable(xml, "position");
        activationFn = (Function) Xml.getStorable(xml, "activationFn");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + id + " " + name;
    }

}
