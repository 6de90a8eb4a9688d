/*
 * Holds a program entry point whose main method has an empty body; it declares several checked
 * exceptions yet does no work, so running it exits at once.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.codehaus.jettison.json.JSONException;
import org.xml.sax.SAXException;

import utils.TranslatorException;

public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws FileNotFoundException, XMLStreamException, SAXException, IOException, ParserConfigurationException,
     JSONException, TranslatorException, Exception {
    }
}
