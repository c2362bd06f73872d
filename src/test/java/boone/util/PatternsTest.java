/*
 * Exercises the Patterns helpers on PatternSet objects from set(), whose names, inputs and one-hot
 * targets all follow from the pattern index, so any reordering can be checked pattern by pattern.
 * The tests cover labels chosen by the largest target component, joining and slicing sets,
 * swapping and seeded shuffling, and the rescaling, normalising, repeating and encoding routines.
 * Expected numbers are worked out by hand from the inputs and intervals passed in.
 */
package boone.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import boone.PatternSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class PatternsTest {

    /**
     * Boxes the values into a new mutable ArrayList, used both to build patterns and as expected
     * values in assertEquals.
     */
    static List<Double> list(double... values) {
        List<Double> list = new ArrayList<Double>();
        for (double value : values) {
            list.add(value);
        }
        return list;
    }

    /**
     * Pattern i is named "p" + i, has input (i, 2i) and target (1, 0) or
     * (0, 1) for even or odd i, labelled "even" and "odd".
     */
    static PatternSet set(int size) {
        PatternSet set = new PatternSet();
        for (int i = 0; i < size; i++) {
            set.getNames().add("p" + i);
            set.getInputs().add(list(i, 2 * i));
            set.getTargets().add(Patterns.encode(i % 2, 2, null));
        }
        set.setTargetLabel(0, "even");
        set.setTargetLabel(1, "odd");
        return set;
    }

    @Test
    void targetLabelsComeFromTheLargestTargetComponent() {
        PatternSet set = set(3);
        assertEquals(2, set.getTargetLabelCount());
        // Pattern 1 has target (0, 1), largest at index 1, so its label is "odd"; pattern 2 has
        // (1, 0) and gets "even".
        assertEquals("odd", set.getTargetLabelOfPattern(1));
        assertEquals("even", set.getTargetLabelOfPattern(2));
        // The maximum 2 sits at indexes 1 and 2 and the first one wins, so ties go to the lower
        // index.
        assertEquals(1, Patterns.getMaxIndex(List.of(list(0.5, 2, 2)), 0));
    }

    @Test
    void joinAndSubSetCarryPatternsAndLabels() {
        PatternSet set = set(2);
        PatternSet other = set(3);
        other.getProperties().setProperty("source", "other");
        other.setTargetLabel(0, "ignored");
        // join appends other's three patterns after set's two and takes over its properties, but
        // set's existing label 0 stays "even" instead of other's "ignored".
        Patterns.join(set, other);
        assertEquals(5, set.size());
        assertEquals(List.of("p0", "p1", "p0", "p1", "p2"), set.getNames());
        assertEquals("even", set.getTargetLabel(0));
        assertEquals("other", set.getProperties().getProperty("source"));

        // Bounds are start inclusive and end exclusive: 3 to 5 gives patterns 3 and 4 of the
        // joined set, p1 and p2, while an end of 6 past size 5 gives null.
        PatternSet sub = Patterns.getSubSet(set, 3, 5);
        assertEquals(List.of("p1", "p2"), sub.getNames());
        assertEquals(List.of(list(1, 2), list(2, 4)), sub.getInputs());
        assertEquals("even", sub.getTargetLabelOfPattern(1));
        assertNull(Patterns.getSubSet(set, 3, 6));
    }

    @Test
    void shuffleAndSwapMovePatternsWhole() {
        PatternSet set = set(10);
        // Swap exchanges name, input and target together, so slot 1 now holds p4 with input (4, 8)
        // and an even target.
        Patterns.swap(set, 1, 4);
        assertEquals("p4", set.getNames().get(1));
        assertEquals(list(4, 8), set.getInputs().get(1));
        assertEquals("even", set.getTargetLabelOfPattern(1));
        assertEquals("p1", set.getNames().get(4));

        // Shuffles with seed 11; the loop then checks that every slot still pairs name pn with
        // input (n, 2n) and target index n % 2, proving patterns move whole.
        Patterns.shuffle(set, 11);
        assertEquals(10, set.size());
        assertEquals(10, new HashSet<>(set.getNames()).size());
        assertNotEquals("p4", set.getNames().get(1));
        for (int i = 0; i < 10; i++) {
            int n = Integer.parseInt(set.getNames().get(i).substring(1));
            assertEquals(list(n, 2 * n), set.getInputs().get(i));
            assertEquals(n % 2, Patterns.getMaxIndex(set.getTargets(), i));
        }
    }

    @Test
    void rescalesNormalizesAndMultipliesInputs() {
        PatternSet set = new PatternSet();
        set.getInputs().add(list(3, 4));
        set.getTargets().add(list(0, 255));
        // Scales the input to unit length: (3, 4) has length 5, giving (0.6, 0.8).
        Patterns.normalizeInputs(set);
        assertEquals(list(0.6, 0.8), set.getInputs().get(0));

        // New bounds come first, then old ones: mapping [0, 1] to [0, 10] turns (0.6, 0.8) into
        // (6, 8) and leaves the targets alone.
        Patterns.mapInputsToInterval(set, 0, 10, 0, 1);
        assertEquals(list(6, 8), set.getInputs().get(0));
        assertEquals(list(0, 255), set.getTargets().get(0));
        Patterns.mapTargetsToInterval(set, -1, 1, 0, 255);
        assertEquals(list(-1, 1), set.getTargets().get(0));
        assertEquals(list(6, 8), set.getInputs().get(0));
        // Rescales both inputs and targets from [-2, 8] to [0, 1]: input 6 becomes (6 + 2) / 10 =
        // 0.8 and target -1 becomes 0.1.
        Patterns.mapToInterval(set, 0, 1, -2, 8);
        assertEquals(list(0.8, 1), set.getInputs().get(0));
        assertEquals(list(0.1, 0.3), set.getTargets().get(0));

        // Repeats each input vector three times end to end.
        Patterns.multiply(set, 3);
        assertEquals(list(0.8, 1, 0.8, 1, 0.8, 1), set.getInputs().get(0));
        assertEquals(list(0, 0, 1, 0), Patterns.encode(2, 4, null));
        // Given a list, encode appends the one-hot code after its contents instead of building a
        // new list.
        assertEquals(list(7, 0, 1), Patterns.encode(1, 2, list(7)));
    }

}
