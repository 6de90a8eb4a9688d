/*
 * Holds a crop as a name plus a string map of named parameters, and fills that map from the crop
 * XML carried in an LMOD JSON object. parseLMODData first validates the XML against the crop DTD
 * in a SAX pass. It then walks the XML again with a StAX event reader, checks that the crop name
 * in the XML equals this crop's name, and stores each name/value pair when its enclosing parameter
 * element closes. The tgtyield parameter is tied to the inherited targetYield: addParameter parses
 * it into that field, and parsing writes the field's current value into the map instead of the XML
 * value.
 */
package nodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.IOUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import utils.Constants;
import utils.TranslatorException;

public class WEPSCrop extends Crop {
    /**
     * Parameter names mapped to raw string values; a repeated name keeps the last value put.
     */
    private final Map<String, String> parameters;
    /**
     * Resolved relative to this class's package with getResource, so the DTD must sit at that path
     * on the classpath or url is null and toString throws.
     */
    private final static String CROPDTD = "../config/data/crop_db.dtd";

    public WEPSCrop() { parameters = new HashMap(); }
    public WEPSCrop(String name) { 
        parameters = new HashMap();
        this.name = name;
    }

    public String getParameter(String param) { return parameters.get(param); }
    /**
     * Only tgtyield also updates targetYield, and its value must parse as a double: "3.2" sets
     * targetYield to 3.2, while "abc" throws NumberFormatException after the map already holds
     * "abc".
     */
    public void addParameter(String name, String value) {
        parameters.put(name, value);
        if(name.equals("tgtyield")) targetYield = Double.parseDouble(value);
    }

    @Override
    public void parseLMODData(JSONObject data) throws XMLStreamException, ParserConfigurationException, 
        SAXException, IOException, TranslatorException, JSONException {
        boolean done = false;
        String param_name = null, param_value = null;
        String xmlData = data.getString(Constants.WEPS_CROP_PARAM_SET);
        
        // The event reader is built from the text as received, before the DTD reference is
        // rewritten; only the validating parser sees the rewritten copy.
        InputStream stream = IOUtils.toInputStream(xmlData);
        URL url = getClass().getResource(CROPDTD);
        // Every occurrence of crop_db.dtd in the text becomes the bundled DTD's URL, so the
        // validating parser can load the DTD.
        xmlData = xmlData.replace("crop_db.dtd", url.toString());

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLEventReader reader = factory.createXMLEventReader(stream);

        //Validate XML Data
        SAXParserFactory saxfactory = SAXParserFactory.newInstance();
        saxfactory.setValidating(true);
        saxfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        SAXParser parser = saxfactory.newSAXParser();
        XMLReader validreader = parser.getXMLReader();

        // Warnings are only printed. Errors and fatal errors are printed and rethrown, so parse
        // stops and the SAXParseException leaves this method before the reading loop stores
        // anything.
        validreader.setErrorHandler(new ErrorHandler () {
            @Override
            public void warning(SAXParseException e) throws SAXException {
                System.out.println("WARNING : " + e.getMessage());
            }
            @Override
            public void error(SAXParseException e) throws SAXException {
                System.out.println("ERROR : " + e.getMessage());
                throw e;
            }
            @Override
            public void fatalError(SAXParseException e) throws SAXException {
                System.out.println("FATAL : " + e.getMessage());
                throw e;
            }
        });

        validreader.parse(new InputSource(new StringReader(xmlData)));

        while(reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            switch(event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT : 
                    StartElement startElement = event.asStartElement();
                    if(startElement.getName().getLocalPart().equals(Constants.CROPNAME)) {
                        // getElementText consumes the element through its end tag. A differing
                        // name, including when this crop's name is null, aborts with
                        // TranslatorException.
                        if(!reader.getElementText().equals(name)) {
                            throw new TranslatorException("Crop: " + name + " does not match the LMOD crop data.");
                        }
                    }
                    else if(startElement.getName().getLocalPart().equals(Constants.PARAM)) {
                        // Reads forward inside one parameter element until its name or value has
                        // been taken; getElementText consumes each child's end tag, so the
                        // parameter's own end event still reaches the outer switch.
                        while(reader.hasNext() && !done) {
                            event = reader.nextEvent();
                            switch(event.getEventType()) {
                                case XMLStreamConstants.START_ELEMENT :
                                    startElement = event.asStartElement();
                                    if(startElement.getName().getLocalPart().equals(Constants.NAME)) {
                                        param_name = reader.getElementText();
                                        // For tgtyield the XML value is not read: the map gets the
                                        // current targetYield as text (2.5 becomes "2.5"). The
                                        // value element that follows is passed over by the outer
                                        // loop, since it matches neither branch there.
                                        if(param_name.equals("tgtyield")) {
                                            param_value = Double.toString(targetYield);
                                            done = true;
                                        }
                                    }
                                    else if(startElement.getName().getLocalPart().equals(Constants.XML_VALUE)) {
                                        param_value = reader.getElementText();
                                        done = true;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        // Reset so the next parameter element starts its own inner scan.
                        done = false;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT :
                    EndElement endElement = event.asEndElement();
                    if(endElement.getName().getLocalPart().equals(Constants.PARAM)) {
                        // Stores the pair at the parameter's end tag, so a later parameter with
                        // the same name replaces an earlier one.
                        parameters.put(param_name, param_value);
                    }
                break;
            }
        }
    }
}
