package boone.spike;

import boone.map.Function;
import boone.util.Xml;

import org.jdom2.Element;

/**
 * The effect of a spike on the neuron it arrives at, over the time since it
 * arrived: 0 before, 1 on arrival, then decaying exponentially.
 */
public class PostsynapticPotential extends Function {

    private double timeConstant = 1;

    public PostsynapticPotential() {
    }

    public PostsynapticPotential(double timeConstant) {
        this.timeConstant = timeConstant;
    }

    @Override
    public double map(double time) {
        return time < 0 ? 0 : Math.exp(-time / timeConstant);
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        return 1;
    }

    @Override
    public void fromXML(Element element) {
        timeConstant = Xml.getProperty(element, "timeConstant", timeConstant);
    }

    @Override
    public Element toXML(Element parent) {
        return super.toXML(parent).setAttribute("timeConstant", String.valueOf(timeConstant));
    }

}
