package boone.io;

import org.jdom2.Element;

/**
 * An object that writes itself to XML and reads itself back.
 */
public interface Storable {

    /**
     * Writes this object as a child of the given element.
     *
     * @param parent the element to write into.
     *
     * @return the element written.
     */
    Element toXML(Element parent);

    /**
     * Reads this object from the element that {@code toXML} wrote.
     *
     * @param xml the element to read.
     */
    void fromXML(Element xml);

}
