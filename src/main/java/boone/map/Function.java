/*
 * Defines real-valued mappings of one double, such as thresholds, activations, splines and a
 * softmax, behind one abstract type offering the value, first and second derivative, output range,
 * cloning and XML storage. Instances are built by class name through Boone.newInstance, then set
 * up through constructors, setParameters or fromXML. toXML writes an element named activationFn
 * under a parent, and subclasses add their settings as attributes or child elements. Composition
 * and Scaled hold inner functions, delegate to them and clone them deeply. Exponential, Sigmoid
 * and TanH keep a one-entry cache in static fields shared by all instances of each class.
 */
package boone.map;

import boone.Boone;
import boone.io.Storable;
import boone.util.CloneException;
import boone.util.Common;
import boone.util.Conversion;
import boone.util.ExceptionHandler;
import boone.util.Xml;

import org.jdom2.Element;

/**
 * Subclasses must report their output range; map and both derivatives default to throwing
 * NotImplemented, so a subclass supports only what it overrides and a missing one shows up at run
 * time, not at compile time.
 */
public abstract class Function implements Cloneable,Storable {

  /**
   * A failure in Boone.newInstance, or a ClassCastException when the object is not a Function,
   * goes to ExceptionHandler.handle with a label naming the call; if that returns, the caller gets
   * null.
   */
  public static Function create(final String name) {
    try {
      return (Function)Boone.newInstance(name);
    }
    catch (final Exception e) {
      ExceptionHandler.handle(e,"Function.create(\"" + name + "\")");
    }
    return null;
  }

  /**
   * Ignored by default; in this file only SoftMax overrides it, to receive its value array.
   */
  public void setParameters(final Object parameters) {}

  /**
   * Returns mapping value.
   */
  public double map(final double value) {
    // Every subclass in this file overrides map, so this throw is reached only by a subclass
    // defined elsewhere that does not.
    throw new NotImplemented("Simple mapping is not implemented");
  }

  /**
   * Returns derivative on given value.
   */
  public double mapDerivative(final double value) {
    // Not overridden by AtMost, LessThan, GreaterThan, AboutEqual, the sign functions, Clip or
    // SoftMax, so for those this throws; Composition and Scaled pass the throw on when an inner
    // function lacks it.
    throw new NotImplemented("Derivative is not implemented");
  }

  /**
   * Returns second derivative on given value.
   */
  public double mapSecondDerivative(final double value) {
    // Only Identity, Sinus, Exponential, Sigmoid, TanH, Composition and Scaled override this; the
    // splines, ReLU and the threshold classes throw here.
    throw new NotImplemented("Second derivative is not implemented");
  }

  /**
   * Returns minimum value that function can be mapped to.
   */
  abstract public double getMinValue();

  /**
   * Returns maximum value that function can be mapped to.
   */
  abstract public double getMaxValue();

  /**
   * Object.clone copies fields shallowly, so subclasses holding functions or arrays override this
   * to copy those too; the checked exception cannot arise while the class implements Cloneable and
   * is wrapped unchecked so overrides need not declare it.
   */
  public Function clone()  {
    try {
      return (Function)super.clone();
    }
    catch (final CloneNotSupportedException ex)  {
      throw new CloneException(ex);
    }
  }

  public Element toXML(final Element parent) {
    // Every toXML in this file starts here and adds its settings to the returned element;
    // composite classes rename their children's elements afterwards.
    return Xml.addStorable(parent,"activationFn",this);
  }

  /**
   * The base holds no state; each subclass with settings overrides this to read back the
   * attributes its toXML writes.
   */
  @Override
  public void fromXML(final Element element) {}

  public static class NotImplemented extends RuntimeException {
    public NotImplemented(final String message) {
      super(message);
    }
  }

  /**
   * Passes values through unchanged, with slope 1, curvature 0 and an unbounded range.
   */
  public static class Identity extends Function {

    @Override
    public double map(final double value) {
      return value;
    }

    @Override
    public double mapDerivative(final double value) {
      return 1;
    }

    @Override
    public double mapSecondDerivative(final double value) {
      return 0;
    }

    @Override
    public double getMinValue() {
      return Double.NEGATIVE_INFINITY;
    }

    @Override
    public double getMaxValue() {
      return Double.POSITIVE_INFINITY;
    }
  }

  /**
   * Step function, inclusive at minValue: with the default 1.0, map(1.0) is 1 and map(0.99) is 0.
   */
  public static class AtLeast extends Function {

    /**
     * Public and read by map on every call, so a change takes effect on the next call.
     */
    public double minValue;

    public AtLeast() {
      this.minValue = 1.0;
    }

    public AtLeast(final double minValue) {
      this.minValue = minValue;
    }

    @Override
    public double map(final double value) {
      return value >= minValue ? 1 : 0;
    }

    @Override
    public double mapDerivative(final double value) {
      return 1;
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
    public void fromXML(final Element element) {
      // The current value is passed as the fallback, and the attribute name matches the one toXML
      // writes.
      minValue = Xml.getProperty(element,"minValue",minValue);
    }

    @Override
    public Element toXML(final Element parent) {
      return super.toXML(parent).setAttribute("minValue",String.valueOf(minValue));
    }
  }

  /**
   * Inclusive upper threshold: with the default maxValue 0, map(0) is 1 and map(0.1) is 0.
   */
  public static class AtMost extends Function {

    double maxValue = 0;

    public AtMost() {}

    public AtMost(final double maxValue) {
      this.maxValue = maxValue;
    }

    @Override
    public double map(final double value) {
      return value <= maxValue ? 1 : 0;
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
    public void fromXML(final Element element) {
      maxValue = Xml.getProperty(element,"maxValue",maxValue);
    }

    @Override
    public Element toXML(final Element parent) {
      return super.toXML(parent).setAttribute("maxValue",String.valueOf(maxValue));
    }
  }

  /**
   * Strict version of AtMost: with maxValue 0, map(0) is 0 and map(-0.1) is 1.
   */
  public static class LessThan extends Function {
    double maxValue = 0;

    public LessThan() {}

    public LessThan(final double maxValue) {
      this.maxValue = maxValue;
    }

    @Override
    public double map(final double value) {
      return value < maxValue ? 1 : 0;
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
    public void fromXML(final Element element)  {
      maxValue = Xml.getProperty(element,"maxValue",maxValue);
    }

    @Override
    public Element toXML(final Element parent) {
      return super.toXML(parent).setAttribute("maxValue",String.valueOf(maxValue));
    }
  }

  /**
   * Strict version of AtLeast: with minValue 0, map(0) is 0 and map(0.1) is 1.
   */
  public static class GreaterThan extends Function {
    double minValue = 0;

    public GreaterThan() {}

    public GreaterThan(final double minValue) {
      this.minValue = minValue;
    }

    @Override
    public double map(final double value) {
      return value > minValue ? 1 : 0;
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
    public void fromXML(final Element element) {
      minValue = Xml.getProperty(element,"minValue",minValue);
    }

    @Override
    public Element toXML(final Element parent) {
      return super.toXML(parent).setAttribute("minValue",String.valueOf(minValue));
    }
  }

  /**
   * Gives 1 only strictly inside the open interval from eqValue - range to eqValue + range; with
   * the defaults 1 and 0.2, map(0.9) is 1 and map(1.3) is 0.
   */
  public static class AboutEqual extends Function {
    double eqValue = 1;
    double range = 0.2;

    public AboutEqual() {}

    public AboutEqual(final double eqValue,final double range) {
      this.eqValue = eqValue;
      // A negative range would put the lower bound above the upper one and make map return 0
      // everywhere; taking the absolute value makes it act like its positive counterpart.
      this.range = Math.abs(range);
    }

    @Override
    public double map(final double value) {
      // A NaN value fails both comparisons and maps to 0.
      return value < eqValue + range ? (value > eqValue - range ? 1 : 0): 0;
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
    public Element toXML(final Element parent) {
      final Element element = super.toXML(parent);
      element.setAttribute("eqValue",String.valueOf(eqValue));
      element.setAttribute("range",String.valueOf(range));

      return element;
    }

    @Override
    public void fromXML(final Element element) {
      eqValue = Xml.getProperty(element,"eqValue",eqValue);
      range = Xml.getProperty(element,"range",range);
    }
  }

  /**
   * Three-valued sign; NaN fails both tests and also gives 0.
   */
  public static class Signum extends Function {

    @Override
    public double map(final double value) {
      return value > 0 ? 1 : (value < 0 ? -1: 0);
    }

    @Override
    public double getMinValue() {
      return -1;
    }

    @Override
    public double getMaxValue() {
      return 1;
    }
  }

  /**
   * Only values strictly above 0 give 1, so zero and NaN both map to -1.
   */
  public static class SignumWithoutZero extends Function {

    @Override
    public double map(final double x) {
      return x > 0 ? 1 : -1;
    }

    @Override
    public double getMinValue() {
      return -1;
    }

    @Override
    public double getMaxValue() {
      return 1;
    }
  }

  /**
   * With the default factor 0.1 one full period spans 20π, about 62.8 units of input.
   */
  public static class Sinus extends Function {

    double factor = 0.1;

    public Sinus() {}

    public Sinus(final double factor) {
      this.factor = factor;
    }

    @Override
    public double map(final double value) {
      return Math.sin(factor * value);
    }

    @Override
    public double mapDerivative(final double value) {
      // Chain rule adds one factor per derivative: at value 5π with factor 0.1 the argument is
      // π/2, so map gives 1, this gives about 0 and the second derivative gives -0.01.
      return factor * Math.cos(factor * value);
    }

    @Override
    public double mapSecondDerivative(final double value) {
      return factor * factor * -Math.sin(factor * value);
    }

    @Override
    public double getMinValue() {
      return -1;
    }

    @Override
    public double getMaxValue() {
      return 1;
    }

    @Override
    public void fromXML(final Element element) {
      factor = Xml.getProperty(element,"factor",factor);
    }

    @Override
      public Element toXML(final Element parent) {
        return super.toXML(parent).setAttribute("factor",String.valueOf(factor));
      }
  }

  /**
   * map(x) is g(f(x)); both default to Identity, so a new Composition acts as the identity until
   * they are set.
   */
  public static class Composition extends Function implements ComboFunction {
    public Function f = new Identity();
    public Function g = new Identity();

    public Composition() {}

    public Composition(final Function f,final Function g) {
      this.f = f;
      this.g = g;
    }

    @Override
    public Composition clone() {
      // The inner functions are cloned too, since the shallow copy alone would leave the clone and
      // the original sharing f and g.
      final Composition composition = (Composition) super.clone();
      composition.f = f.clone();
      composition.g = g.clone();
      return composition;
    }

    @Override
    public double map(final double value) {
      return g.map(f.map(value));
    }

    @Override
    public double mapDerivative(final double value) {
      // g' is taken at the inner value f(x), not at x.
      return g.mapDerivative(f.map(value)) * f.mapDerivative(value);
    }

    @Override
    public double mapSecondDerivative(final double value) {
      // f(x) and f'(x) are computed once and reused in g''(f(x))·f'(x)² + g'(f(x))·f''(x).
      final double fValue = f.map(value);
      final double fDeriv = f.mapDerivative(value);
      return g.mapSecondDerivative(fValue) * fDeriv * fDeriv +
        g.mapDerivative(fValue) * f.mapSecondDerivative(value);
    }

    @Override
    public double getMinValue() {
      // Reports the full range of g, although f may keep the actual results inside a narrower part
      // of it.
      return g.getMinValue();
    }

    @Override
    public double getMaxValue() {
      return g.getMaxValue();
    }

    @Override
    public void fromXML(final Element element) {
      // Reads the children named f and g, the names toXML gives them.
      f = (Function)Xml.getStorable(element,"f");
      g = (Function)Xml.getStorable(element,"g");
    }

    @Override
    public Element toXML(final Element parent) {
      final Element composition = super.toXML(parent);
      // Each inner toXML appends its own activationFn child here; renaming it to f or g lets
      // fromXML tell the two apart.
      f.toXML(composition).setName("f");
      g.toXML(composition).setName("g");
      return composition;
    }
  }

  /**
   * map(x) is function(x)·scaleFactor + addFactor; scaleFactor 2 and addFactor -1 around a Sigmoid
   * turn its 0..1 range into -1..1, and map(0) becomes 0.
   */
  public static class Scaled extends Function implements ComboFunction {
    double scaleFactor = 1;
    double addFactor = 0;
    public Function function = new Identity();

    public Scaled() {}

    public Scaled(final double scaleFactor,final double addFactor,
        final Function function) {
      this.scaleFactor = scaleFactor;
      this.addFactor = addFactor;
      this.function = function;
    }

    @Override
    public Scaled clone() {
      final Scaled scaled = (Scaled) super.clone();
      scaled.function = function.clone();
      return scaled;
    }

    @Override
    public double map(final double value) {
      return function.map(value) * scaleFactor + addFactor;
    }

    @Override
    public double mapDerivative(final double value) {
      // addFactor is constant, so it drops out of both derivatives and only the scale remains.
      return function.mapDerivative(value) * scaleFactor;
    }

    @Override
    public double mapSecondDerivative(final double value) {
      return function.mapSecondDerivative(value) * scaleFactor;
    }

    @Override
    public double getMinValue() {
      // The inner bounds go through the same affine step; with the defaults 1 and 0 they are the
      // inner function's own bounds.
      return function.getMinValue() * scaleFactor + addFactor;
    }

    @Override
    public double getMaxValue() {
      return function.getMaxValue() * scaleFactor + addFactor;
    }

    @Override
    public Element toXML(final Element parent) {
      final Element fn = super.toXML(parent);
      fn.setAttribute("scaleFactor",String.valueOf(scaleFactor));
      fn.setAttribute("addFactor",String.valueOf(addFactor));

      // Renamed to function, the child name fromXML reads back.
      function.toXML(fn).setName("function");

      return fn;
    }

    @Override
    public void fromXML(final Element element) {
      scaleFactor = Xml.getProperty(element,"scaleFactor",scaleFactor);
      addFactor = Xml.getProperty(element,"addFactor",addFactor);
      function = (Function)Xml.getStorable(element,"function");
    }
  }

  /**
   * Linear rectified unit.
   */
  public static class ReLU extends Function {

    @Override
    public double map(final double value) {
      return value > 0 ? value : 0;
    }

    @Override
    public double mapDerivative(final double value) {
      // At exactly 0 the slope is taken as 0, as for negative input.
      return value > 0 ? 1 : 0;
    }

    @Override
    public double getMinValue() {
      return 0;
    }

    @Override
    public double getMaxValue() {
      return Double.POSITIVE_INFINITY;
    }
  }

  /**
   * Exponential function.
   */
  public static class Exponential extends Function {
    /**
     * Static, so the last argument and its exp are shared by all Exponential instances, including
     * the one SoftMax holds; the starting pair is exp(0) = 1, so map(0) is right before any
     * computation.
     */
    static double cacheValue = 0;
    static double cacheResult = 1;

    @Override
    public double map(final double argument) {
      // A repeated argument skips Math.exp; NaN never equals itself, so it is always recomputed.
      if (argument == cacheValue) {
        return cacheResult;
      }
      cacheValue = argument;
      cacheResult = Math.exp(argument);
      return cacheResult;
    }

    @Override
    public double mapDerivative(final double value) {
      // exp is its own derivative, so both derivatives reuse map and its cache.
      return map(value);
    }

    @Override
    public double mapSecondDerivative(final double value) {
      return map(value);
    }

    @Override
    public double getMinValue() {
      return 0;
    }

    @Override
    public double getMaxValue() {
      return Double.POSITIVE_INFINITY;
    }
  }

  /**
   * Sigmoid activation function used in neural networks.
   */
  public static class Sigmoid extends Function {
    /**
     * Static cache shared by all Sigmoid instances; the starting pair matches sigmoid(0) = 0.5.
     */
    static double cacheValue = 0;
    static double cacheResult = 0.5;

    @Override
    public double map(final double value) {
      if (value != cacheValue) {
        cacheValue = value;
        cacheResult = 1.0d / (1 + Math.exp(-value));
      }
      return cacheResult;
    }

    @Override
    public double mapDerivative(final double value) {
      // Uses s(1-s), so a call right after map of the same value hits the cache; at 0 this gives
      // 0.25.
      final double mapped = map(value);
      return mapped * (1 - mapped);
    }

    @Override
    public double mapSecondDerivative(final double value) {
      final double mapped = map(value);
      // Differentiating s(1-s) gives s'(1-2s), which is s(1-s)(1-2s); it is 0 at value 0.
      return mapped * (1 - mapped) * (1 - 2 * mapped);
    }

    @Override
    public double getMinValue() {
      return 0;
    }

    @Override
    public double getMaxValue() {
      return 1;
    }
  }

  /**
   * Tanh function.
   * Takes advantage of tanh(-x) == -tanh(x), so it only
   * calculates exp(-2*abs(x)).
   */
  public static class TanH extends Function {
    /**
     * Static cache shared by all TanH instances, starting at tanh(0) = 0.
     */
    static double cacheValue = 0;
    static double cacheResult = 0;

    @Override
    public double map(double value) {
      if (value != cacheValue) {
        cacheValue = value;
        // exp(-2|x|) lies in (0,1], so large inputs cannot overflow; for x = -1 it is about
        // 0.1353, giving (1-0.1353)/(1+0.1353) ≈ 0.7616, then negated to -0.7616.
        final double posExp = Math.exp(-2 * Math.abs(value));
        cacheResult = (1 - posExp) / (1 + posExp);
        if (value < 0) {
          cacheResult = -cacheResult;
        }
      }
      return cacheResult;
    }

    @Override
    public double mapDerivative(final double value) {
      final double mapped = map(value);
      // tanh' is 1 - tanh², computed from the cached mapped value.
      return 1 - mapped * mapped;
    }

    @Override
    public double mapSecondDerivative(final double value) {
      final double mapped = map(value);
      // Differentiating 1 - t² gives -2t·t', which rearranges to 2t(t² - 1).
      return 2 * mapped * (mapped * mapped - 1);
    }

    @Override
    public double getMinValue() {
      return -1;
    }

    @Override
    public double getMaxValue() {
      return 1;
    }
  }

  /**
   * Clip function which returns low and high bounds if value is beyond those
   */
  public static class Clip extends Function {
    double lowBorder = 0;
    double highBorder = 1;

    public Clip() {}

    /**
     * Orders the borders so lowBorder is not above highBorder: Clip(1, 0) stores 0 and 1, and
     * equal borders clamp everything to that one value.
     */
    public Clip(final double lowBorder,final double highBorder) {
      if (lowBorder < highBorder) {
        this.lowBorder = lowBorder;
        this.highBorder = highBorder;
      }
      else {
        this.lowBorder = highBorder;
        this.highBorder = lowBorder;
      }
    }

    @Override
    public double map(final double value) {
      // With borders 0 and 1, -0.5 maps to 0, 0.3 stays 0.3 and 2 maps to 1; Clip has no
      // derivative override, so mapDerivative throws.
      return value < lowBorder ? lowBorder :
             value > highBorder ? highBorder : value;
    }

    @Override
    public double getMinValue() {
      return lowBorder;
    }

    @Override
    public double getMaxValue() {
      return highBorder;
    }

    @Override
    public void fromXML(final Element xml) {
      lowBorder = Xml.getProperty(xml,"lowBorder",lowBorder);
      highBorder = Xml.getProperty(xml,"highBorder",highBorder);
    }

    @Override
    public Element toXML(final Element parent) {
      final Element xml = super.toXML(parent);
      xml.setAttribute("lowBorder",String.valueOf(lowBorder));
      return xml.setAttribute("highBorder",String.valueOf(highBorder));
    }
  }

  /**
   * Natural spline function.
   * data[0] is the border; the control nodes data[1..] are spread evenly
   * over [-border,border]. Outside that range the spline is extrapolated linearly.
   */
  public static class NaturalSpline extends Function implements Spline {

    /**
     * Per-segment coefficients rebuilt by calculateCoefficients; index k belongs to the segment
     * starting at node data[k+1], and linear[k] is also the solved slope at that node.
     */
    private double[] linear;
    private double[] quadratic;
    private double[] cubic;
    /**
     * n nodes need n + 1 entries, spaced 2·border/(n-1) apart; calculateCoefficients needs at
     * least three nodes because it reads h[2] and delta[2].
     */
    protected double[] data;

    public NaturalSpline() {
      // Border 5 and 11 nodes one unit apart; node data[i] sits at x = i - 6 and gets
      // 1/(1+e^(6-i)), the sigmoid of that x, so the default spline follows the sigmoid.
      data = new double[12];
      data[0] = 5;

      for (int i = 1; i < data.length; i++) {
        data[i] = 1 / (1 + Math.exp(6 - i));
      }

      // map and mapDerivative read the coefficient arrays unchecked, so they must be built here.
      calculateCoefficients();
    }

    public NaturalSpline(final double[] controlNodes) {
      // Keeps the caller's array itself rather than a copy.
      this.data = controlNodes;
      calculateCoefficients();
    }

    @Override
    public NaturalSpline clone() {
      // Only data is copied; the coefficient arrays stay shared until setData runs on either
      // object, and calculateCoefficients always allocates new ones, so neither overwrites the
      // other's.
      final NaturalSpline nSpline = (NaturalSpline) super.clone();
      nSpline.data = new double[data.length];
      System.arraycopy(data,0,nSpline.data,0,data.length);
      return nSpline;
    }

    @Override
    public double map(final double x) {
      if (x < -data[0]) { // outside...
        // linear extrapolation with the first derivative
        final double globalDeriv = linear[0];
        // Line through (-border, data[1]) with the solved slope there; in the default spline x =
        // -6 gives data[1] - linear[0].
        return data[1] + globalDeriv * x - globalDeriv * -data[0];
      }
      else if (x > data[0]) { // outside..
        // linear extrapolation with the last derivative
        final double globalDeriv = linear[linear.length-1] + 2 * quadratic[quadratic.length-1] + 3 * cubic[cubic.length-1];
        // calculateCoefficients never writes the last quadratic and cubic entries, so they stay 0
        // and the slope is linear's last entry, the solved slope at the last node; the line passes
        // through (border, data[last]).
        return data[data.length-1] + globalDeriv * x - globalDeriv * data[0];
      }
      else {
        // The segment's left node is data[interval]; in the default spline x = 0.5 gives interval
        // 6, the node at x = 0.
        final int interval = determineInterval(x,data[0],data.length-1);
        // Offset from that left node, which lies at -border + (interval-1)·spacing; for x = 0.5 it
        // is 0.5.
        final double subVal = x - data[0] * (-1 + 2 / (data.length-2d) * (interval-1));

        return
          data[interval] + linear[interval-1] * subVal + quadratic[interval-1] * subVal * subVal
          + cubic[interval-1] * subVal * subVal * subVal;
      }
    }

    @Override
    public double mapDerivative(final double x) {
      // The slopes outside the border match the lines map extrapolates along.
      if (x < -data[0]) { // outside...
        return linear[0];
      }
      else if (x > data[0]) { // outside..
        return linear[linear.length-1] + 2* quadratic[quadratic.length-1] + 3* cubic[cubic.length-1];
      }
      else {
        final int interval = determineInterval(x,data[0],data.length-1);
        final double subVal = x - data[0]*(-1+2/(data.length-2d) * (interval-1));

        // Derivative of the segment cubic in subVal; at subVal 0 it is linear[interval-1], the
        // node slope.
        return linear[interval-1] + 2 * quadratic[interval-1] * subVal
            + 3 * cubic[interval-1] * subVal * subVal;
      }
    }

    @Override
    public double getMinValue() {
      // Linear extrapolation leaves the output unbounded both ways, so the largest finite
      // magnitudes are reported.
      return -Double.MAX_VALUE;
    }

    @Override
    public double getMaxValue() {
      return Double.MAX_VALUE;
    }

    /**
     * Returns the index of the first grid point at or beyond x.
     */
    private int determineInterval(final double x, final double bound,final int steps) {
      int i;
      // With bound 5 and 11 steps, x = -5 returns 1 and x = 5 falls through to 10, so the last
      // segment reaches the border; 0 and steps are never returned, keeping the coefficient index
      // interval-1 in range.
      for (i = 1; i < steps-1; i++) {
        if (-bound+i*(2/(steps-1.0))*bound >= x) {
          return i;
        }
      }
      return i;
    }

    /**
     * Solves the tridiagonal system for the first derivatives at the nodes
     * and derives the quadratic and cubic coefficients of each segment.
     */
    private void calculateCoefficients() {
      linear = new double[data.length-1];
      quadratic = new double[data.length-1];
      cubic = new double[data.length-1];

      final double[] h = new double[data.length-1];
      final double[] delta = new double[data.length-1];
      final double[] diagPlus = new double[data.length-1];
      final double[] rightSide = new double[data.length-1];

      // All h[1..n-1] hold the same spacing h, and delta[i] is the secant slope from data[i] to
      // data[i+1].
      for (int i = 1; i < data.length-1; i++) {
        h[i] = (data[0]*(2/(data.length-2.0)));
        delta[i] = (data[i+1] - data[i])/h[i];
      }

      //boundary: left side
      diagPlus[0] = h[2];
      // h[0] = 2h is the upper coefficient of the first row and the lower one of the last, so the
      // first row reads h·linear[0] + 2h·linear[1] = (5·delta[1] + delta[2])·h/2.
      h[0] = data[0]*(4/(data.length-2.0));
      final double step = data[0]*(2/(data.length-2.0));
      rightSide[0] = ((step+2*h[0])*delta[1]*h[2]+step*step*delta[2])/h[0];

      // Forward elimination: interior row i is h·linear[i-1] + 4h·linear[i] + h·linear[i+1] =
      // 3h(delta[i] + delta[i+1]), and each pass subtracts a multiple of the reduced row above, so
      // diagPlus and rightSide hold reduced values.
      for (int i = 1; i < data.length-1-1; i++) {
        final double eliminationFactor = - (h[i+1]/diagPlus[i-1]);
        rightSide[i] = (h[i]*delta[i+1]+h[i+ 1]*delta[i])*3+eliminationFactor*rightSide[i-1];
        diagPlus[i] = 2 * (h[i] + h[i+1])+eliminationFactor*h[i-1];
      }

      //boundary: right side
      rightSide[data.length-2] = ((h[data.length-2]+h[0]+h[0])*delta[data.length-2]*h[data.length-2-1]+h[data.length-2]*h[data.length-2]*delta[data.length-2-1])/h[0];
      // The last row mirrors the first: 2h·linear[n-2] + h·linear[n-1] = (delta[n-2] +
      // 5·delta[n-1])·h/2 with n = data.length-1; removing its lower coefficient h[0] leaves
      // diagonal (1 + factor)·h.
      final double lastEliminationFactor = - h[0]/diagPlus[data.length-2-1];
      diagPlus[data.length-2] = (lastEliminationFactor+ 1)*h[data.length-2-1];

      linear[data.length-2] = (rightSide[data.length-2] + lastEliminationFactor * rightSide[data.length-2-1])/diagPlus[data.length-2];

      // back substitution
      for (int i = data.length-2-1; i >= 0; i--) {
        // Back substitution from the last slope down; row i's upper coefficient is h[i], which is
        // 2h for row 0.
        linear[i] = (rightSide[i] - h[i] * linear[i+1])/diagPlus[i];
      }

      // Cubic Hermite form per segment: with secant d, left slope a and right slope b, cubic = (a
      // + b - 2d)/h² and quadratic = (3d - 2a - b)/h, so each segment ends at the right node with
      // slope b.
      for (int i = 1; i < data.length-1; i++) {
        final double pol3_y = delta[i];
        final double pol3_h = h[i];
        final double pol3_leftA = linear[i-1];
        final double pol3_rightA = pol3_leftA+linear[i]-pol3_y-pol3_y;

        quadratic[i-1] = (pol3_y - pol3_leftA - pol3_rightA)/pol3_h;
        cubic[i-1] = (pol3_rightA)/(pol3_h*pol3_h);
      }
    }

    public double[] getData() {
      // Returns the live array; editing it in place does not rebuild the coefficients, which
      // setData does.
      return data;
    }

    public void setData(final double[] controlNodes)  {
      // Coefficients are rebuilt on every call; the array is kept, not copied.
      this.data = controlNodes;
      calculateCoefficients();
    }

    @Override
    public void fromXML(final Element element) {
      // Goes through setData so the coefficients match the loaded nodes.
      setData(Conversion.parseDoubleList(Xml.getProperty(element,"data",null)));
    }

    @Override
    public Element toXML(final Element parent) {
      return super.toXML(parent).setAttribute("data",
          Conversion.constructDoubleList(data));
    }
  }

  /**
   * Catmull - Rom Spline with minimum and maximum value
   * f(x) = [x^3,x^2,x,1] * 0.5 | -1,  3, -3,  1 | | p0 |
   *                            |  2, -5,  4, -1 | | p1 |
   *                            | -1,  0,  1,  0 | | p2 |
   *                            |  0,  2,  0,  0 | | p3 |
   * Derivative is
   * f'(x)= 0.5 * [3*x^2, 2*x,1,0]* |    -1,  3, -3,  1 |* | p0 |
   *                                |     2, -5,  4, -1 |  | p1 |
   *                                |    -1,  0,  1,  0 |  | p2 |
   *                                |     0,  2,  0,  0 |  | p3 |
   * Near and beyond the borders the spline is extrapolated linearly.
   */
  public static class CatmullRomSpline extends Function implements Spline {
    /**
     * Same layout as NaturalSpline, but nothing is derived from it ahead of time, so map and
     * mapDerivative always read the current nodes.
     */
    protected double[] data;

    public CatmullRomSpline() {
      // Same default as NaturalSpline: 11 nodes at -5..5 sampling the sigmoid.
      data = new double[12];
      data[0] = 5;
      for (int i = 1; i < data.length; i++) {
        data[i] = 1 / (1 + Math.exp(6 - i));
      }
    }

    public CatmullRomSpline(final double[] controlNodes) {
      this.data = controlNodes;
    }

    @Override
    public double map(final double x) {
       final int len = data.length;
       // The cubic needs a node on each side, so the first and last segments are lines through the
       // first two and last two nodes; they meet the cubic at those nodes, and in the default
       // spline cover x below -4 and above 4.
       if (x < -data[0]+2/(len-2.0)*data[0]) {
        // linear through the first two nodes
        return  (data[2]-data[1])/(2/(len-2.0)*data[0])* x  +(data[1]-(-data[0]*(data[2]-data[1])/(2/(len-2.0)*data[0])));
      }
      else if (x > data[0]-2/(len-2.0)*data[0]) {
        // linear through the last two nodes
        return (data[len-1]-data[len-2])/(2/(len-2.0)*data[0])*x+(data[len-1]-data[0]*(data[len-1]-data[len-2])/(2/(len-2.0)*data[0]));
      }
      else {
        // grid ranges from 2 to data.length-3, so data[grid-1] to data[grid+2] stay in bounds when
        // there are at least five entries; in the default spline x = 0.5 gives grid 6, the node at
        // x = 0, and ratio 0.5.
        final int grid = determineInterval(x,data[0],len-1);
        // At ratio 0.5 the four weights after the 0.5 factor are -0.0625, 0.5625, 0.5625 and
        // -0.0625, which sum to 1.
        final double ratio = calculateDistanceRatio(x, data[0], len-1, grid);

        // Expanded form of the matrix above with t = ratio. At t = 0 it gives data[grid] and
        // at t = 1 it gives data[grid+1].
        return 0.5d*(((-ratio+2)*ratio-1)*ratio*data[grid-1]+((3*ratio-5)*ratio*ratio+2)*data[grid]+((-3*ratio+4)*ratio+1)*ratio*data[grid+1]+(ratio-1)*ratio*ratio*data[grid+2]);
      }
    }

    @Override
    public double mapDerivative(final double x) {
      // Constant slopes of map's two border lines.
      if (x < -data[0]+2/(data.length-2.0)*data[0]) {
        return  (data[2]-data[1])/(2/(data.length-2.0)*data[0]);
      }
      else if (x > data[0]-2/(data.length-2.0)*data[0]) {
        return (data[data.length-1]-data[data.length-1-1])/(2/(data.length-2.0)*data[0]);
      }
      else {
        final int grid = determineInterval(x,data[0],data.length-1);
        final double ratio = calculateDistanceRatio(x, data[0], data.length-1, grid);

        // The slope per grid width, with respect to ratio, divided by the grid width gives the
        // slope per unit of x, as in the border branches.
        return 0.5d*(((-3*ratio+4)*ratio-1)*data[grid-1]+(9*ratio-10)*ratio*data[grid]+((-9*ratio+8)*ratio+1)*data[grid+1]+(3*ratio-2)*ratio*data[grid+2])/(2/(data.length-2.0)*data[0]);
      }
    }

    @Override
    public double getMinValue() {
      // The linear ends leave the output unbounded.
      return -Double.MAX_VALUE;
    }

    @Override
    public double getMaxValue() {
      return Double.MAX_VALUE;
    }

    /**
     * Returns the index of the first grid point at or beyond x.
     */
    private int determineInterval(final double x, final double bound,final int steps) {
      int i;
      // Starts at 2 and stops before steps-2, so the first cubic segment gets 2 and x beyond the
      // last tested point gets steps-2, the last cubic segment.
      for (i = 2; i < steps-2; i++) {
        if (-bound+i*(2/(steps-1.0))*bound >= x) {
          return i;
        }
      }
      return i;
    }

    /**
     * Returns the position of x relative to the start of the given interval,
     * measured in grid widths.
     */
    private double calculateDistanceRatio(final double x,final double bound,final int steps, final int interval) {
      // With bound 5, steps 11 and interval 6 the left node is at 0 and the width is 1.
      final double leftBound = bound*(-1+2/(steps-1.0)*(interval-1));
      final double brickWidth = bound*2/(steps-1.0);

      return (x-leftBound)/brickWidth;
    }

    public double[] getData() {
      // Returns the live array; edits take effect on the next map call.
      return data;
    }

    public void setData(final double[] controlNodes)  {
      this.data = controlNodes;
    }

    @Override
    public void fromXML(final Element element) {
      // Replaces the nodes directly; nothing derived needs rebuilding.
      data = Conversion.parseDoubleList(Xml.getProperty(element,"data",null));
    }

    @Override
    public Element toXML(final Element parent) {
      return super.toXML(parent).setAttribute("data",
          Conversion.constructDoubleList(data));
    }

    @Override
    public CatmullRomSpline clone() {
      final CatmullRomSpline catmull = (CatmullRomSpline) super.clone();
      // Copies the nodes so the clone and the original stop sharing them.
      catmull.data = new double[data.length];
      System.arraycopy(data,0,catmull.data,0,data.length);
      return catmull;
    }
  }

  /**
   * Softmax mapping.
   * The values set using setParameters are weighted by exp(x - max), with max
   * the largest value, so that all results sum up to 1.
   * A negative argument normalizes the value array in place and is returned
   * unchanged; otherwise the argument is the index of the value to map.
   */
  public static class SoftMax extends Function {

    /**
     * Static Exponential whose cache is the same static pair every Exponential uses.
     */
    static final Function exp = new Exponential();
    /**
     * map reads this directly, so setParameters must run before map.
     */
    double values[];

    public SoftMax() {}

    @Override
    public void setParameters(final Object parameters) {
      // Stores the array itself, so the in-place path changes the caller's array; anything but a
      // double[] fails the cast with ClassCastException.
      values = (double [])parameters;
    }

    @Override
    public double map(final double value) {
      if (value < 0) {
        // Subtracting the largest value keeps every exponent at most 0, so exp stays in (0,1]; for
        // {1, 3} the max is 3, the denominator is e^-2 + 1 ≈ 1.1353 and the array becomes about
        // {0.1192, 0.8808}.
        final int maxIndex = Common.getMaxIndex(values);
        final double max = values[maxIndex];

        //denominator for map calculation
        final double denominator = getDenominator(values, max);

        for (int j = 0; j < values.length; j++) {
          final double v = values[j];

          // The denominator is summed before this loop because overwriting values would change any
          // later sum.
          values[j] = exp.map(v - max) / denominator;

        }
        return value;
      }
      else {
        // The argument is truncated to an int index, and 1/Σexp(v - v_i) equals exp(v_i)/Σexp(v);
        // for {1, 3} index 0 gives 1/(1 + e^2) ≈ 0.1192 without changing the array.
        return 1 / getDenominator(values, values[(int) value]);
      }
    }

    // sum of exp(v - max) over all values
    private double getDenominator(final double[] args,final  double max) {
      double denominator = 0;
      for (final double v : args) {
        denominator += exp.map(v - max);
      }
      return denominator;
    }

    @Override
    public double getMinValue() {
      return 0;
    }

    @Override
    public double getMaxValue() {
      return 1;
    }
  }

  /**
   * Marker with no members, implemented by Composition and Scaled.
   */
  interface ComboFunction {}
  /**
   * Implemented by both spline classes; getData returns the live array with the border in element
   * 0.
   */
  public interface Spline {
    double[] getData();
    void setData(double [] data);
  }
}
