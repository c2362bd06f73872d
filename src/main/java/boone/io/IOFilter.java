package boone.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * The file format of stored nets: an XML document.
 */
public class IOFilter {

    /**
     * Reads the XML document in the given file.
     *
     * @param file the file to read.
     *
     * @return the document's root element.
     *
     * @throws IOException if the file can't be read or isn't XML.
     */
    public Element read(File file) throws IOException {
        try {
            return new SAXBuilder().build(file).getRootElement();
        } catch (JDOMException e) {
            throw new IOException("Not an XML file: " + file, e);
        }
    }

    /**
     * Writes the given element as the root of an XML document to the given
     * file.
     *
     * @param root the element to write; it must have no parent.
     * @param file the file to write.
     *
     * @throws IOException if the file can't be written.
     */
    public void write(Element root, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        }
    }

}
