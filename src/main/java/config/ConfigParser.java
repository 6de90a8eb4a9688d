/*
 * Loads three XML configuration documents from classpath resources once and keeps the parsed
 * results in one shared instance. Each parse method reads its resource as text, replaces the DTD
 * file name with the DTD's resource URL, validates the text with a SAX parser whose error handler
 * turns errors into exceptions, and only then walks it with a StAX event reader to the expected
 * root element, whose node class parses the rest. getInstance runs the man-format, operation and
 * crop parses in that order. The operation and crop texts are written under csip.data.dir and read
 * back from disk; the man-format text stays in memory.
 */
package config;

import config.nodes.CropDefn;
import config.nodes.ManFileFormat;
import config.nodes.OperationDefn;

import csip.Config;
import csip.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import utils.Constants;

public class ConfigParser {

    /**
     * Shared instance; stays null until one getInstance call has loaded every file, and is not
     * reassigned afterwards.
     */
    private static ConfigParser self;
    /**
     * Each of these three is filled by its parse method only when the document contains the
     * matching root element, and stays null otherwise.
     */
    private ManFileFormat manFormat;
    private OperationDefn opDefn;
    private CropDefn cropDefn;
    /**
     * Resource names are relative, so getResource resolves them against this class's package; each
     * XML file comes with the DTD that validates it.
     */
    private static final String MANFORMATFILE = "../config/data/man_fileformat.xml";
    private static final String MANDTD = "../config/data/man_fileformat.dtd";
    private static final String OPERATIONFORMATFILE = "../config/data/operation_defn.xml";
    private static final String OPDTD = "../config/data/operation_defn.dtd";
    private static final String CROPFORMATFILE = "../config/data/crop_defn.xml";
    private static final String CROPDTD = "../config/data/crop_defn.dtd";
    private ConfigParser() {
    }
    public ManFileFormat getManFormat() {
        return manFormat;
    }

    public OperationDefn getOpDefn() {
        return opDefn;
    }
    /**
     * Synchronized so that concurrent first calls load the files only once; later calls return the
     * cached instance. Only the four listed checked exception types are wrapped in
     * ServiceException; unchecked ones, such as a NullPointerException from a missing resource,
     * pass through unchanged and also leave self null.
     */
    public static synchronized ConfigParser getInstance () throws ServiceException {
        if (self != null) {
            return self;
        }
        try {
            // self is assigned only after all three files have loaded, so a failure of any kind
            // leaves it null and a later call retries instead of returning a half-loaded instance.
            ConfigParser config = new ConfigParser();
            config.parseManFormatFile();
            config.parseOperationFormat();
            config.parseCropFormat();
            self = config;
        } catch (XMLStreamException | SAXException | IOException | ParserConfigurationException ex) {
            throw new ServiceException ("Translator configurations failed to load", ex);
        }
        return self;
    }
    private void parseManFormatFile() throws FileNotFoundException, XMLStreamException, SAXException, IOException, ParserConfigurationException{
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // IOUtils.toString without a charset decodes the resource with the platform default
        // encoding.
        String updatedXML = IOUtils.toString(this.getClass().getResource(MANFORMATFILE));
        // getResource returns null when the DTD is absent, and dtd.toString() below then throws
        // NullPointerException.
        URL dtd = getClass().getResource(MANDTD);
        // point the DOCTYPE at the bundled DTD
        updatedXML = updatedXML.replace("man_fileformat.dtd", dtd.toString());
        // The StAX reader gets its own StringReader over the same text because the SAX pass below
        // consumes a separate one; it is created here but not read until validation has passed.
        XMLEventReader reader = factory.createXMLEventReader(new StringReader(updatedXML));
        SAXParserFactory saxfactory = SAXParserFactory.newInstance();
        // Enables DTD validation. Under SAX, validity errors are ignored when no error handler is
        // registered, so the handler below rethrows them to stop the parse.
        saxfactory.setValidating(true);
        SAXParser parser = saxfactory.newSAXParser();
        XMLReader validreader = parser.getXMLReader();
        validreader.setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException ex) throws SAXException {
                // Warnings are only printed and the parse goes on.
                System.out.println("WARNING : " + ex.getMessage());
            }

            @Override
            public void error(SAXParseException ex) throws SAXException {
                System.out.println("ERROR : " + ex.getMessage());
                // Rethrowing aborts the parse; the SAXException reaches getInstance, which wraps
                // it, and manFormat is never set.
                throw ex;
            }

            @Override
            public void fatalError(SAXParseException ex) throws SAXException {
                System.out.println("FATAL : " + ex.getMessage());
                throw ex;
            }
        });
            // Full validation pass first, so an invalid document throws before any node object is
            // built.
            validreader.parse(new InputSource(new StringReader(updatedXML)));
            while(reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                switch(event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        // ManFileFormat.parse reads to the end of the stream, so after it returns
                        // hasNext is false and this loop ends.
                        if (startElement.getName().getLocalPart().equals(Constants.MANFILEFORMAT)) {
                            manFormat = new ManFileFormat();
                            manFormat.parse(reader);
                        }
                        break;
                }
            }
        
    }
    /**
     * Same steps as the man-format parse, except the rewritten text goes through a file:
     * dataDir/operation_defn.xml, with dataDir from the csip.data.dir setting or the working
     * directory by default, is overwritten on every call and then opened twice, once for the StAX
     * reader and once for validation.
     */
    public void parseOperationFormat() throws FileNotFoundException, XMLStreamException, ParserConfigurationException, SAXException, IOException{
        XMLInputFactory factory = XMLInputFactory.newInstance();
        String updatedXML = IOUtils.toString(this.getClass().getResource(OPERATIONFORMATFILE));
        URL dtd = getClass().getResource(OPDTD);
        // point the DOCTYPE at the bundled DTD
        updatedXML = updatedXML.replace("operation_defn.dtd", dtd.toString());
        String dataDir = Config.getString("csip.data.dir", ".");
        File opFormatFile = new File(dataDir+"/operation_defn.xml");
        // writeStringToFile without a charset encodes with the platform default, the same default
        // used when decoding the resource above.
        FileUtils.writeStringToFile(opFormatFile, updatedXML);
        FileInputStream opFormatStream = new FileInputStream(opFormatFile);
        XMLEventReader reader = factory.createXMLEventReader(opFormatStream);
        XMLEvent event;
        SAXParserFactory saxfactory = SAXParserFactory.newInstance();
        saxfactory.setValidating(true);
        SAXParser parser = saxfactory.newSAXParser();
        XMLReader validreader = parser.getXMLReader();
        validreader.setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException ex) throws SAXException {
                System.out.println("WARNING : " + ex.getMessage());
            }

            @Override
            public void error(SAXParseException ex) throws SAXException {
                System.out.println("ERROR : " + ex.getMessage());
                throw ex;
            }

            @Override
            public void fatalError(SAXParseException ex) throws SAXException {
                System.out.println("FATAL : " + ex.getMessage());
                throw ex;
            }
        });
        try {
            // A second stream is opened because the StAX reader reads opFormatStream after
            // validation is done.
            validreader.parse(new InputSource(new FileInputStream(opFormatFile)));
            while(reader.hasNext()) {
                event = reader.nextEvent();
                switch(event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        if (startElement.getName().getLocalPart().equals(Constants.OPERATIONDEFN)) {
                            opDefn = new OperationDefn();
                            // OperationDefn.parse reads to the end of the stream, which ends this
                            // loop.
                            opDefn.parse(reader);
                        }
                        break;
                }
            }
        } finally {
            // XMLEventReader.close does not close its underlying input, so the stream is closed
            // separately; both run even when validation or parsing throws.
            reader.close();
            opFormatStream.close();
        }
    }
    /**
     * Mirrors the operation parse with crop_defn.xml under the same data directory; the result is
     * kept in cropDefn.
     */
    private void parseCropFormat() throws FileNotFoundException, XMLStreamException, IOException, SAXException, ParserConfigurationException{
        XMLInputFactory factory = XMLInputFactory.newInstance();
        String updatedXML = IOUtils.toString(this.getClass().getResource(CROPFORMATFILE));
        URL dtd = getClass().getResource(CROPDTD);
        // point the DOCTYPE at the bundled DTD
        updatedXML = updatedXML.replace("crop_defn.dtd", dtd.toString());
        String dataDir = Config.getString("csip.data.dir", ".");
        File cropFormatFile = new File(dataDir+"/crop_defn.xml");
        FileUtils.writeStringToFile(cropFormatFile, updatedXML);
        FileInputStream cropFormatStream = new FileInputStream(cropFormatFile);
        XMLEventReader reader = factory.createXMLEventReader(cropFormatStream);
        XMLEvent event;
        SAXParserFactory saxfactory = SAXParserFactory.newInstance();
        saxfactory.setValidating(true);
        SAXParser parser = saxfactory.newSAXParser();
        XMLReader validreader = parser.getXMLReader();
        validreader.setErrorHandler(new ErrorHandler() {
            @Override
            public void warning(SAXParseException ex) throws SAXException {
                System.out.println("WARNING : " + ex.getMessage());
            }

            @Override
            public void error(SAXParseException ex) throws SAXException {
                System.out.println("ERROR : " + ex.getMessage());
                throw ex;
            }

            @Override
            public void fatalError(SAXParseException ex) throws SAXException {
                System.out.println("FATAL : " + ex.getMessage());
                throw ex;
            }
        });
        try {
            validreader.parse(new InputSource(new FileInputStream(cropFormatFile)));
            while(reader.hasNext()) {
                event = reader.nextEvent();
                switch(event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        StartElement startElement = event.asStartElement();
                        if (startElement.getName().getLocalPart().equals(Constants.CROPDEFN)) {
                            cropDefn = new CropDefn();
                            cropDefn.parse(reader);
                        }
                        break;
                }
            }
        } finally {
            reader.close();
            cropFormatStream.close();
        }
    }
    
    
}
