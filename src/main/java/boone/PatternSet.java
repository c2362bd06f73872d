package boone;

import boone.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A set of patterns: names, inputs, targets and outputs as parallel lists,
 * and properties. The target labels, the names of the target components,
 * are kept in the properties.
 */
public class PatternSet implements Cloneable {

    private static final String TARGET_LABEL = "targetLabel.";

    private List<String> names = new ArrayList<String>();
    private List<List<Double>> inputs = new ArrayList<List<Double>>();
    private List<List<Double>> targets = new ArrayList<List<Double>>();
    private List<List<Double>> outputs = new ArrayList<List<Double>>();
    private Properties properties = new Properties();

    public List<String> getNames() {
        return names;
    }

    public List<List<Double>> getInputs() {
        return inputs;
    }

    public List<List<Double>> getTargets() {
        return targets;
    }

    public List<List<Double>> getOutputs() {
        return outputs;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Returns the number of input patterns.
     *
     * @return the number of input patterns.
     */
    public int size() {
        return inputs.size();
    }

    public String getTargetLabel(int index) {
        return properties.getProperty(TARGET_LABEL + index);
    }

    public void setTargetLabel(int index, String label) {
        properties.setProperty(TARGET_LABEL + index, label);
    }

    /**
     * Returns the number of target labels, which are numbered from 0.
     *
     * @return the number of target labels.
     */
    public int getTargetLabelCount() {
        int count = 0;
        while (getTargetLabel(count) != null) {
            count++;
        }
        return count;
    }

    /**
     * Returns the label of the largest component of a pattern's target.
     *
     * @param pattern the pattern's index.
     *
     * @return the target label.
     */
    public String getTargetLabelOfPattern(int pattern) {
        return getTargetLabel(Patterns.getMaxIndex(targets, pattern));
    }

}
