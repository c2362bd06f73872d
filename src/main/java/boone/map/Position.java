package boone.map;

import boone.io.Storable;
import boone.util.CloneException;
import boone.util.Xml;

import org.jdom2.Element;

/**
 * {@code Position} represents an object's position in 3-dimensional Euclidean
 * space.
 *
 */
public class Position implements Cloneable, Storable {

    /**
     * Fields default to 0, so the no-argument constructor yields (0,0,0).
     */
    protected float xPos;
    protected float yPos;
    protected float zPos;

    /**
     * Creates a new {@code Position} at (0,0,0).
     */
    public Position() {
    }

    /**
     * Creates a new {@code Position} with the same location as the given
     * {@code Position}.
     *
     * @param position the {@code Position} whose location to copy.
     */
    public Position(Position position) {
        set(position);
    }

    /**
     * Creates a new {@code Position} at (xPos,yPos,0).
     *
     * @param xPos the X-position to assign.
     * @param yPos the Y-position to assign.
     */
    public Position(float xPos, float yPos) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.zPos = 0;
    }

    /**
     * Creates a new {@code Position} at (xPos,yPos,zPos).
     *
     * @param xPos the X-position to assign.
     * @param yPos the Y-position to assign.
     * @param zPos the Z-position to assign.
     */
    public Position(float xPos, float yPos, float zPos) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.zPos = zPos;
    }

    /**
     * Returns a deep clone of this {@code Position}.
     *
     * @return a clone of this {@code Position}.
     */
    @Override
    public Position clone() {
        try {
            // A shallow copy is enough because the only state is three primitive floats.
            return (Position) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new CloneException(e);
        }
    }

    @Override
    public Element toXML(Element xml) {
        // The coordinates are written as attributes of a child element named "position". fromXML
        // reads these same three attribute names, so renaming one here breaks loading.
        Element elem = Xml.addStorable(xml, "position", this);
        elem.setAttribute("xPos", String.valueOf(xPos));
        elem.setAttribute("yPos", String.valueOf(yPos));
        elem.setAttribute("zPos", String.valueOf(zPos));
        return elem;
    }

    @Override
    public void fromXML(Element xml) {
        // The current value is passed as the default, so a missing attribute leaves that
        // coordinate unchanged.
        xPos = Xml.getProperty(xml, "xPos", xPos);
        yPos = Xml.getProperty(xml, "yPos", yPos);
        zPos = Xml.getProperty(xml, "zPos", zPos);
    }

    /**
     * Returns the X-position.
     *
     * @return the X-position.
     */
    public float getXPos() {
        return xPos;
    }

    /**
     * Sets the X-position.
     *
     * @param xPos the X-position.
     */
    public void setXPos(float xPos) {
        this.xPos = xPos;
    }

    /**
     * Returns the Y-position.
     *
     * @return the Y-position.
     */
    public float getYPos() {
        return yPos;
    }

    /**
     * Sets the Y-position.
     *
     * @param yPos the Y-position.
     */
    public void setYPos(float yPos) {
        this.yPos = yPos;
    }

    /**
     * Returns the Z-position.
     *
     * @return the Z-position.
     */
    public float getZPos() {
        return zPos;
    }

    /**
     * Sets the Z-position.
     *
     * @param zPos the Z-position.
     */
    public void setZPos(float zPos) {
        this.zPos = zPos;
    }

    /**
     * Sets the 2-dimensional position.
     *
     * @param xPos the X-position to assign.
     * @param yPos the Y-position to assign.
     */
    public void set(float xPos, float yPos) {
        // zPos keeps its old value here, unlike the two-argument constructor, which sets it to 0.
        this.xPos = xPos;
        this.yPos = yPos;
    }

    /**
     * Sets the 3-dimensional position.
     *
     * @param xPos the X-position to assign.
     * @param yPos the Y-position to assign.
     * @param zPos the Z-position to assign.
     */
    public void set(float xPos, float yPos, float zPos) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.zPos = zPos;
    }

    /**
     * Sets the position to the same value as the given {@code Position}.
     *
     * @param position the {@code Position} whose value to assign.
     */
    public void set(Position position) {
        // Copies all three coordinates through the getters, so a subclass override of a getter is
        // honoured. A null position throws NullPointerException.
        xPos = position.getXPos();
        yPos = position.getYPos();
        zPos = position.getZPos();
    }

    /**
     * Returns the position as an array of floats. The array contains the
     * X-position, Y-position, and Z-position in that order. This method is
     * useful when dealing with drawing procedures that take a float array as
     * position argument.
     *
     * @return the position as a float array of length 3.
     */
    public float[] toArray() {
        return new float[]{xPos, yPos, zPos};
    }

    /**
     * Sets the X, Y, and Z positions from elements of the given array. The
     * first 2 or 3 float values are used to assign the X-position, Y-position,
     * and, optionally, the Z-position, in that order.
     *
     * @param values the real values that define the position.
     */
    public void set(float[] values) {
        // The array needs at least two elements or this throws ArrayIndexOutOfBoundsException.
        // With exactly two elements zPos is kept, and elements past the third are ignored.
        xPos = values[0];
        yPos = values[1];
        if (values.length > 2) {
            zPos = values[2];
        }
    }

    /**
     * Returns the Euclidean distance to the given position.
     *
     * @param other the other position.
     *
     * @return the distance between the two positions.
     */
    public double distanceTo(Position other) {
        // The differences and their squares are computed in float and widened to double only for
        // Math.sqrt. For example, from (0,0,0) to (3,4,0) gives 5.0.
        float dX = other.getXPos() - getXPos();
        float dY = other.getYPos() - getYPos();
        float dZ = other.getZPos() - getZPos();
        return Math.sqrt(dX * dX + dY * dY + dZ * dZ);
    }

    /**
     * Returns a string representing the position in the form (X,Y,Z).
     *
     * @return a String representing the position in the form (X,Y,Z).
     */
    @Override
    public String toString() {
        return "(" + xPos + ", " + yPos + ", " + zPos + ")";
    }

}
