package boone.util;

import boone.Boone;
import boone.io.Storable;

import org.jdom2.Element;

//*******************************************************************
public class Xml
{
    //-----------------------------------------------------------
    // adds a child "name" to "parent" that records the class of
    // "object", so that getStorable can create it again
    //-----------------------------------------------------------
    public static Element addStorable(Element parent, String name, Object object)
    {
        Element elem = new Element(name);
        elem.setAttribute("class", object.getClass().getName());
        parent.addContent(elem);
        return elem;
    }
    //-----------------------------------------------------------
    // creates the object stored in the child "name" of "parent"
    // from its class and reads it; null if there is no such child
    //-----------------------------------------------------------
    public static Object getStorable(Element parent, String name)
    {
        Element elem = parent.getChild(name);
        if (elem == null) return null;
        Storable object = (Storable)Boone.newInstance(elem.getAttributeValue("class"));
        object.fromXML(elem);
        return object;
    }
    //-----------------------------------------------------------
    // reads the attribute "name", or returns the default if missing
    //-----------------------------------------------------------
    public static String getProperty(Element elem, String name, String def)
    {
        String value = elem.getAttributeValue(name);
        return (value == null) ? def : value;
    }
    //-----------------------------------------------------------
    public static float getProperty(Element elem, String name, float def)
    {
        String value = elem.getAttributeValue(name);
        return (value == null) ? def : Float.parseFloat(value);
    }
    //-----------------------------------------------------------
    public static double getProperty(Element elem, String name, double def)
    {
        String value = elem.getAttributeValue(name);
        return (value == null) ? def : Double.parseDouble(value);
    }
    //-----------------------------------------------------------
    public static long getProperty(Element elem, String name, long def)
    {
        String value = elem.getAttributeValue(name);
        return (value == null) ? def : Long.parseLong(value);
    }
    //-----------------------------------------------------------
} //*******************************************************************
