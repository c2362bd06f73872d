/*
 * Lets only the largest incoming link value through: each input that beats the current maximum
 * takes weight 1 and the old maximum drops to 0, every losing input gets weight 0, and calculate
 * clears the tracked maximum so the next round compares afresh.
 */
package boone.neurons;

import boone.Link;
import boone.Neuron;
import boone.io.Storable;
import boone.map.Function;

public class MaxPoolNeuron extends Neuron implements Storable, Cloneable, Comparable {

    private Link maxLink;

    public MaxPoolNeuron() {
        super();
        activationFn = new Function.Identity();
        setUsingBias(false);
    }

    @Override
    public MaxPoolNeuron clone() {
        return (MaxPoolNeuron) super.clone();
    }

    @Override
    public void addLinkInput(Link input) {
        // With maxLink null the first input always wins; for inputs 0.2 then 0.7, the 0.2 link is
        // set to 1, then 0, and the 0.7 link ends at 1.
        if (maxLink == null || input.getValue() > linkInput) {
            linkInput = input.getValue();
            if (maxLink != null) {
                maxLink.setWeight(0);
            }
            maxLink = input;
            maxLink.setWeight(1);
        } else {
            input.setWeight(0);
        }
    }

    @Override
    public void calculate() {
        super.calculate();
        maxLink = null;
    }

}
