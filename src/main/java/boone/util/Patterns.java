package boone.util;

import boone.PatternSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

//*******************************************************************
public class Patterns
{
    //-----------------------------------------------------------
    // appends the names, inputs, targets and outputs of a pattern
    // set "ps2" to those of a given set "ps" and adds properties
    // of "ps2" not yet present in "ps"
    //-----------------------------------------------------------
    public static void join(PatternSet ps, PatternSet ps2)
    {
        // The four lists are appended in parallel. Index i refers to the same pattern in every
        // list only if both sets had all lists filled.
        ps.getNames().addAll(ps2.getNames());
        ps.getInputs().addAll(ps2.getInputs());
        ps.getTargets().addAll(ps2.getTargets());
        ps.getOutputs().addAll(ps2.getOutputs());
        // add other properties
        Set<String> keys = ps2.getProperties().stringPropertyNames();
        Properties propList = ps.getProperties();
        // Keys already present in ps keep their values. stringPropertyNames also returns the
        // defaults of ps2, but containsKey checks only the own entries of ps.
        for (String key : keys)
            if (!propList.containsKey(key))
                propList.setProperty(key, ps2.getProperties().getProperty(key));
    }
    //-----------------------------------------------------------
    // copies a set of patterns from a given pattern set "ps"
    // starting with from and ending one before to and integrates
    // them in a new pattern set
    //-----------------------------------------------------------
    public static PatternSet getSubSet(PatternSet ps, int from, int to)
    {
        // Returns null if there are fewer inputs than to. Names, targets and outputs are copied
        // only when they are long enough, otherwise they stay empty in the result.
        if (ps.getInputs().size() < to) return null;
        PatternSet ret = new PatternSet();
        //
        if (ps.getNames().size() >= to)
            ret.getNames().addAll(ps.getNames().subList(from, to));
        if (ps.getTargets().size() >= to)
            ret.getTargets().addAll(ps.getTargets().subList(from, to));
        if (ps.getOutputs().size() >= to)
            ret.getOutputs().addAll(ps.getOutputs().subList(from, to));
        // The subList range is from inclusive, to exclusive. Only references are copied, so the
        // inner vectors are shared with ps.
        ret.getInputs().addAll(ps.getInputs().subList(from, to));
        //
        ret.setProperties(new Properties(ps.getProperties()));
        return ret;
    }
    //-----------------------------------------------------------
    // mixes patterns and optionally outputs and targets in a pattern
    // set "ps" by swapping each of the first positions with a
    // randomly chosen later one
    //-----------------------------------------------------------
    public static void shuffle(PatternSet ps, int rounds)
    {
        Random rnd = Common.getRandom();
        int sz = ps.size();
        // Only positions 0 to rounds-3 are swapped, each with a random later position, so a
        // visited position never keeps its pattern. nextInt needs a positive bound, so rounds must
        // be below size+2. Example: size 10 and rounds 5 swap positions 0, 1 and 2 with partners
        // from 1..9, 2..9 and 3..9.
        for (int r = 0; r < rounds - 2; r++)
            swap(ps, r, rnd.nextInt(sz - r - 1) + r + 1);
    }
    //-----------------------------------------------------------
    // swaps two patterns in a pattern set if existing
    //-----------------------------------------------------------
    public static void swap(PatternSet ps, int pos1, int pos2)
    {
        if (pos1 == pos2) return;
        // Each list is swapped only if it reaches the larger index. Shorter lists are left
        // untouched.
        int pos = Math.max(pos1, pos2);
        if (ps.getNames().size() > pos)
        {
            String s1 = ps.getNames().get(pos1);
            // set returns the replaced element, so no extra temporary is needed.
            String s2 = ps.getNames().set(pos2, s1);
            ps.getNames().set(pos1, s2);
        }
        if (ps.getInputs().size() > pos)
        {
            List<Double> p1 = ps.getInputs().get(pos1);
            List<Double> p2 = ps.getInputs().set(pos2, p1);
            ps.getInputs().set(pos1, p2);
        }
        if (ps.getTargets().size() > pos)
        {
            List<Double> t1 = ps.getTargets().get(pos1);
            List<Double> t2 = ps.getTargets().set(pos2, t1);
            ps.getTargets().set(pos1, t2);
        }
        if (ps.getOutputs().size() > pos)
        {
            List<Double> o1 = ps.getOutputs().get(pos1);
            List<Double> o2 = ps.getOutputs().set(pos2, o1);
            ps.getOutputs().set(pos1, o2);
        }
    }
    //-----------------------------------------------------------
    // normalize the input patterns
    //-----------------------------------------------------------
    public static void normalizeInputs(PatternSet ps)
    {
        normalizePatterns(ps.getInputs());
    }
    //-----------------------------------------------------------
    // normalize a list of patterns
    //-----------------------------------------------------------
    private static void normalizePatterns(List<List<Double>> patterns)
    {
        for (List<Double> vector : patterns)
        {
            // Null vectors are skipped.
            if (vector == null) continue;
            // calculate the length of vector
            double length = 0;
            for (double a : vector) length = length + a * a;
            // Euclidean length. Example: [3,4] has length 5 and becomes [0.6,0.8]. An all-zero
            // vector gives 0/0, so every component becomes NaN.
            length = Math.sqrt(length);
            // each component must be divided by the length
            int sz = vector.size();
            // Components are replaced in place, so the vector lists must accept set.
            for (int i = 0; i < sz; i++)
                vector.set(i, vector.get(i) / length);
        }
    }
    //-----------------------------------------------------------
    // rescales all components in all patterns from [unten, oben]
    // to [low, high] interval
    //-----------------------------------------------------------
    public static void mapToInterval(PatternSet ps, double low, double high,
            double unten, double oben)
    {
        mapToInterval(ps.getInputs(), low, high, unten, oben);
        mapToInterval(ps.getTargets(), low, high, unten, oben);
    }
    //-----------------------------------------------------------
    public static void mapInputsToInterval(PatternSet ps, double low, double high,
            double unten, double oben)
    {
        mapToInterval(ps.getInputs(), low, high, unten, oben);
    }
    //-----------------------------------------------------------
    public static void mapTargetsToInterval(PatternSet ps, double low, double high,
            double unten, double oben)
    {
        mapToInterval(ps.getTargets(), low, high, unten, oben);
    }
    //-----------------------------------------------------------
    private static void mapToInterval(List<List<Double>> patterns, double low, double high,
            double unten, double oben)
    {
        for (List<Double> vector : patterns)
            for (int i = 0; i < vector.size(); i++)
            {
                double a = vector.get(i);
                // Linear map. Example: unten 0, oben 255, low 0, high 1 turns 51 into 0.2. Values
                // outside [unten, oben] land outside [low, high]. unten equal to oben divides by
                // zero.
                a = (a - unten) / (oben - unten) * (high - low) + low;
                vector.set(i, a);
            }
    }
    //-----------------------------------------------------------
    // encodes a given index as len components, 1.0 at the index
    // and 0.0 elsewhere, appended to "into" or to a new list
    //-----------------------------------------------------------
    public static List<Double> encode(int index, int len, List<Double> into)
    {
        if (into == null) into = new ArrayList<Double>();
        // Example: encode(2, 4, null) gives [0,0,1,0]. An index outside 0..len-1 appends only
        // zeros.
        for (int i = 0; i < len; i++) into.add((i == index) ? 1.0 : 0);
        return into;
    }
    //-----------------------------------------------------------
    // multiplies inputs "factor" times
    //-----------------------------------------------------------
    public static void multiply(PatternSet ps, int factor)
    {
        // A factor of 1 or less leaves the inputs unchanged.
        if (factor <= 1) return;
        for (List<Double> vector : ps.getInputs())
        {
            // double entries
            int sz = vector.size();
            // Only the first sz components are repeated, since sz was taken before appending.
            // Example: [a,b] with factor 3 becomes [a,b,a,b,a,b].
            for (int rep = 1; rep < factor; rep++)
                for (int i = 0; i < sz; i++)
                    vector.add(vector.get(i));
        }
    }
    //-----------------------------------------------------------
    // get max index in one vector of a pattern set
    //-----------------------------------------------------------
    public static int getMaxIndex(List<List<Double>> vector, int n)
    {
        List<Double> d = vector.get(n);
        int m = 0;
        // The comparison is strict, so on ties the lowest index wins. An empty vector returns 0.
        for (int i = 1; i < d.size(); i++) if (d.get(i) > d.get(m)) m = i;
        return m;
    }
    //-----------------------------------------------------------
} //*******************************************************************
