/*
 * Tests the activation functions in Function. It checks creation by class name, values, first and
 * second derivatives and value ranges of several functions, and that both splines pass through
 * their nodes. Each expected value is worked out in the assertion itself from Math's functions.
 */
package boone.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FunctionTest {

    @Test
    void createsByClassNameAndGivesNullForAnUnknownName() {
        // A nested class is named with a $, as in its binary name.
        assertTrue(Function.create("boone.map.Function$TanH") instanceof Function.TanH);
        assertNull(Function.create("boone.map.NoSuchFunction"));
    }

    @Test
    void mapsDerivativesAndRanges() {
        Function sigmoid = Function.create("boone.map.Function$Sigmoid");
        assertEquals(0.5, sigmoid.map(0), 1e-12);
        // The sigmoid's derivative is s(1 - s), which at 0 is 0.5 * 0.5 = 0.25; the second
        // derivative below is s(1 - s)(1 - 2s).
        assertEquals(0.25, sigmoid.mapDerivative(0), 1e-12);
        double s1 = 1 / (1 + Math.exp(-1));
        assertEquals(s1 * (1 - s1) * (1 - 2 * s1), sigmoid.mapSecondDerivative(1), 1e-12);
        assertEquals(0, sigmoid.getMinValue());
        assertEquals(1, sigmoid.getMaxValue());

        Function tanh = new Function.TanH();
        assertEquals(Math.tanh(0.5), tanh.map(0.5), 1e-12);
        assertEquals(-Math.tanh(0.5), tanh.map(-0.5), 1e-12);
        // The derivative of tanh is 1 - tanh².
        assertEquals(1 - Math.tanh(0.5) * Math.tanh(0.5), tanh.mapDerivative(0.5), 1e-12);

        // The asserts read Scaled(2, 1, f) as 2 * f + 1: at 0 it gives 2 * 0.5 + 1 = 2, its slope
        // is 2 * 0.25 = 0.5, and the sigmoid's range of 0 to 1 becomes 1 to 3.
        Function scaled = new Function.Scaled(2, 1, new Function.Sigmoid());
        assertEquals(2, scaled.map(0), 1e-12);
        assertEquals(0.5, scaled.mapDerivative(0), 1e-12);
        assertEquals(1, scaled.getMinValue());
        assertEquals(3, scaled.getMaxValue());

        // The composition applies Sinus first and then Exponential, giving exp(sin x); by the
        // chain rule its derivative is exp(sin x) cos x and its second derivative is exp(sin
        // x)(cos² x - sin x).
        Function composition = new Function.Composition(new Function.Sinus(1), new Function.Exponential());
        assertEquals(Math.exp(Math.sin(2)), composition.map(2), 1e-12);
        assertEquals(Math.exp(Math.sin(2)) * Math.cos(2), composition.mapDerivative(2), 1e-12);
        assertEquals(0, composition.getMinValue());
        double sin2 = Math.sin(2), cos2 = Math.cos(2);
        assertEquals(Math.exp(sin2) * (cos2 * cos2 - sin2), composition.mapSecondDerivative(2), 1e-12);

        // Clip(3, 1) keeps values between 1 and 3: 0 rises to 1 and 7 falls to 3.
        Function clip = new Function.Clip(3, 1);
        assertEquals(1, clip.map(0));
        assertEquals(2, clip.map(2));
        assertEquals(3, clip.map(7));

        // At their boundaries, AtLeast counts 1 as reached, LessThan(1) does not count 1 as below,
        // SignumWithoutZero maps 0 to -1, and ReLU has slope 0 at 0.
        assertEquals(1, new Function.AtLeast().map(1));
        assertEquals(0, new Function.LessThan(1).map(1));
        assertEquals(0, new Function.AboutEqual().map(1.2));
        assertEquals(-1, new Function.SignumWithoutZero().map(0));
        assertEquals(0, new Function.ReLU().mapDerivative(0));

        // With parameters {1, 2, 3}, map(2) gives the share of the third value, e³ / (e + e² + e³)
        // = 0.665; map(-1) is then shown to overwrite the parameter array with all three shares.
        Function softMax = new Function.SoftMax();
        double[] values = {1, 2, 3};
        softMax.setParameters(values);
        assertEquals(0.665, softMax.map(2), 1e-3);
        softMax.map(-1);
        assertArrayEquals(new double[]{0.090, 0.245, 0.665}, values, 1e-3);
    }

    @Test
    void splinesPassThroughTheirNodes() {
        double[] nodes = {2, 0, 1, 4, 9, 16};
        Function natural = new Function.NaturalSpline(nodes);
        Function catmullRom = new Function.CatmullRomSpline(nodes);
        for (int i = 1; i < nodes.length; i++) {
            // The first array entry, 2, is the border, and the five nodes after it sit at x = -2,
            // -1, 0, 1, 2, so node i is expected at -2 + (i - 1).
            double x = -2 + (i - 1);
            assertEquals(nodes[i], natural.map(x), 1e-9);
            assertEquals(nodes[i], catmullRom.map(x), 1e-9);
        }
        // Border 4 over six entries spaces the nodes 2 apart; the slope is per unit of x.
        Function wide = new Function.CatmullRomSpline(new double[]{4, 0, 1, 4, 9, 16});
        // A central difference with a step of 1e-6 on each side must match the spline's own
        // derivative.
        assertEquals((wide.map(0.5 + 1e-6) - wide.map(0.5 - 1e-6)) / 2e-6, wide.mapDerivative(0.5), 1e-6);
    }

}
