package boone;

import boone.io.IOFilter;
import boone.io.Storable;
import boone.neurons.NeuronList;
import boone.util.Xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jdom2.Element;

/**
 * A neural net: its neurons, with lists of the input and output neurons,
 * its links, and the trainer that trains it.
 */
public class NeuralNet implements Storable {

    /**
     * Free-form properties of the net.
     */
    public Properties props = new Properties();

    protected Trainer trainer;

    /**
     * The number of cycles a trainer runs.
     */
    protected int maxCycles = 100;

    protected NeuronList neurons = new NeuronList();
    protected List<Neuron> inputNeurons = new ArrayList<Neuron>();
    protected List<Neuron> outputNeurons = new ArrayList<Neuron>();
    protected List<Link> links = new ArrayList<Link>();

    private long nextNeuronID;
    private long nextLinkID;

    /**
     * Reads a net from the given file.
     *
     * @param file the file that {@code save} wrote.
     * @param filter the file format.
     *
     * @return the net read.
     *
     * @throws IOException if the file can't be read.
     */
    public static NeuralNet load(File file, IOFilter filter) throws IOException {
        NeuralNet net = new NeuralNet();
        net.fromXML(filter.read(file).getChild("net"));
        return net;
    }

    /**
     * Writes this net to the given file.
     *
     * @param file the file to write.
     * @param filter the file format.
     *
     * @throws IOException if the file can't be written.
     */
    public void save(File file, IOFilter filter) throws IOException {
        Element root = new Element("boone");
        toXML(root);
        filter.write(root, file);
    }

    /**
     * Adds a neuron, filed by its kind. A neuron without an ID gets the next
     * free one.
     *
     * @param neuron the neuron to add.
     */
    public void addNeuron(Neuron neuron) {
        if (neuron.id < 0) {
            neuron.id = nextNeuronID;
        }
        nextNeuronID = Math.max(nextNeuronID, neuron.id + 1);
        neurons.add(neuron);
        if (neuron.isInputNeuron()) {
            inputNeurons.add(neuron);
        }
        if (neuron.isOutputNeuron()) {
            outputNeurons.add(neuron);
        }
    }

    /**
     * Puts the replacement in the place of the given neuron: its ID, its
     * links and its place in the net's lists.
     *
     * @param source the neuron to replace.
     * @param replacement the neuron that takes its place.
     */
    public void replaceNeuron(Neuron source, Neuron replacement) {
        replacement.id = source.id;
        for (Link link : source.links) {
            if (link.source == source) {
                link.source = replacement;
            }
            if (link.sink == source) {
                link.sink = replacement;
            }
        }
        replacement.links.addAll(source.links);
        source.links.clear();
        replace(neurons, source, replacement);
        replace(inputNeurons, source, replacement);
        replace(outputNeurons, source, replacement);
    }

    /**
     * Takes the neuron out of the net and off its links, which stay in the
     * net dangling.
     *
     * @param neuron the neuron to remove.
     *
     * @return {@code true} if the net held the neuron.
     */
    public boolean removeNeuron(Neuron neuron) {
        for (Link link : neuron.links) {
            if (link.source == neuron) {
                link.source = null;
            }
            if (link.sink == neuron) {
                link.sink = null;
            }
        }
        neuron.links.clear();
        inputNeurons.remove(neuron);
        outputNeurons.remove(neuron);
        return neurons.remove(neuron);
    }

    /**
     * Adds a link. A link without an ID gets the next free one.
     *
     * @param link the link to add.
     */
    public void addLink(Link link) {
        if (link.id < 0) {
            link.id = nextLinkID;
        }
        nextLinkID = Math.max(nextLinkID, link.id + 1);
        links.add(link);
    }

    /**
     * Puts the replacement in the place of the given link, in the net and in
     * its neurons.
     *
     * @param source the link to replace.
     * @param replacement the link that takes its place.
     */
    public void replaceLink(Link source, Link replacement) {
        replacement.replaceFrom(source);
        replace(links, source, replacement);
    }

    /**
     * Takes the link out of the net and off its neurons.
     *
     * @param link the link to remove.
     *
     * @return {@code true} if the net held the link.
     */
    public boolean removeLink(Link link) {
        if (link.source != null) {
            link.source.links.remove(link);
        }
        if (link.sink != null) {
            link.sink.links.remove(link);
        }
        return links.remove(link);
    }

    private static <T> void replace(List<T> list, T source, T replacement) {
        int index = list.indexOf(source);
        if (index >= 0) {
            list.set(index, replacement);
        }
    }

    /**
     * Gives the input neurons their values, in order.
     *
     * @param input one value for each input neuron.
     */
    public void setInput(List<Double> input) {
        for (int i = 0; i < inputNeurons.size(); i++) {
            inputNeurons.get(i).linkInput = input.get(i);
        }
    }

    /**
     * Orders the neurons topologically and calculates each once, so that the
     * output neurons' outputs follow from the input.
     */
    public void innervate() {
        neurons.sortTopological();
        for (Neuron neuron : neurons) {
            neuron.calculate();
        }
    }

    public NeuronList getNeurons() {
        return neurons;
    }

    public int getNeuronCount() {
        return neurons.size();
    }

    public Neuron getNeuron(int index) {
        return neurons.get(index);
    }

    public int getLinkCount() {
        return links.size();
    }

    public Link getLink(int index) {
        return links.get(index);
    }

    public int getInputNeuronCount() {
        return inputNeurons.size();
    }

    public Neuron getInputNeuron(int index) {
        return inputNeurons.get(index);
    }

    public int getOutputNeuronCount() {
        return outputNeurons.size();
    }

    public Neuron getOutputNeuron(int index) {
        return outputNeurons.get(index);
    }

    public Trainer getTrainer() {
        return trainer;
    }

    /**
     * Sets the trainer and points it at this net.
     *
     * @param trainer the trainer.
     */
    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
        trainer.setNetwork(this);
    }

    public int getMaxCycles() {
        return maxCycles;
    }

    public void setMaxCycles(int maxCycles) {
        this.maxCycles = maxCycles;
    }

    @Override
    public Element toXML(Element parent) {
        Element elem = Xml.addStorable(parent, "net", this);
        for (Neuron neuron : neurons) {
            neuron.toXML(elem);
        }
        for (Link link : links) {
            link.toXML(elem);
        }
        return elem;
    }

    /**
     * Reads the neurons and links, each as its own class, and adds them.
     */
    @Override
    public void fromXML(Element xml) {
        for (Element elem : xml.getChildren("neuron")) {
            Neuron neuron = (Neuron) Boone.newInstance(elem.getAttributeValue("class"));
            neuron.fromXML(elem);
            addNeuron(neuron);
        }
        for (Element elem : xml.getChildren("link")) {
            Link link = (Link) Boone.newInstance(elem.getAttributeValue("class"));
            link.fromXML(elem, this);
            addLink(link);
        }
    }

}
