/*
 * Models one WEPS operation as an ordered list of actions and fills that list from the operation
 * XML in an LMOD JSON object. parseLMODData validates the XML against the operation DTD and checks
 * the operation name. For each action element it creates a WEPSAction that reads its own part of
 * the event stream, given the crop or residue name and the operation's row direction and residue
 * amount. calculateFuel and containsAction read the resulting list, and WEPSManagement uses them
 * to split a rotation into intervals and total its fuel.
 */
package nodes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import utils.Constants;
import utils.TranslatorException;

/**
 * Model that holds operation specific data
 */
public class WEPSOperation extends Operation {

    /**
     * Actions in the order they were added or parsed; duplicates are kept.
     */
    private final List<WEPSAction> actions;
    private final static String OPERATIONDTD = "../config/data/operation_db.dtd";

    public WEPSOperation() { actions = new ArrayList(); }
    public WEPSOperation(String name) { 
        actions = new ArrayList();
        this.name = name;
    }

    public List<WEPSAction> getActions() { return actions; }
    /**
     * Builds a probe action and relies on WEPSAction's equals, so matching follows whatever fields
     * that method compares.
     */
    public boolean containsAction(String code, int id) {
        WEPSAction tempAction = new WEPSAction(code, id);
        return actions.contains(tempAction);
    }
    public void addAction(WEPSAction action) { actions.add(action); }

    @Override
    public void addProperty(String name, Object value) {
        // Only the action key goes to the list, and its value must be a WEPSAction or the cast
        // throws; other keys go to the base property store.
        if(name.equals("action")) actions.add((WEPSAction)value);
        else super.addProperty(name, value);
    }

    @Override
    public void parseLMODData(JSONObject data) throws XMLStreamException, ParserConfigurationException, SAXException,
            FileNotFoundException, IOException, TranslatorException, JSONException {
        String cropName = null;    
        String xmlData = data.getString(Constants.WEPS_OP_PARAM_SET);
        
        // The event reader gets the text before the DTD reference is rewritten; only the
        // validating parser reads the rewritten copy.
        InputStream stream = IOUtils.toInputStream(xmlData);
        URL url = getClass().getResource(OPERATIONDTD);
        // Every operation_db.dtd occurrence is replaced by the bundled DTD's URL; a missing
        // resource leaves url null and toString throws.
        xmlData = xmlData.replace("operation_db.dtd", url.toString());

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLEventReader reader = factory.createXMLEventReader(stream);

        //Validate XML Data
        SAXParserFactory saxfactory = SAXParserFactory.newInstance();
        saxfactory.setValidating(true);
        saxfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        SAXParser parser = saxfactory.newSAXParser();
        XMLReader validreader = parser.getXMLReader();

        // Warnings are only printed, while errors and fatal errors are rethrown, so invalid XML
        // ends the method before any action is added.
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
                    if(startElement.getName().getLocalPart().equals(Constants.OPERATIONNAME)) {
                        // A name that differs from this operation's name aborts the whole parse
                        // with TranslatorException.
                        if(!reader.getElementText().equals(name)) {
                            throw new TranslatorException("Operation: " + name + " does not match the LMOD operation data.");
                        }
                    }
                    else if(startElement.getName().getLocalPart().equals(Constants.ACTIONVALUE)){
                        WEPSAction action = new WEPSAction();
                        // When both a crop and a residue property are set, the residue name wins
                        // because it is assigned second. With neither set, cropName stays null.
                        if(properties.get("crop") != null) { cropName = ((WEPSCrop)properties.get("crop")).getName(); }
                        if(properties.get("residue") != null) { cropName = ((WEPSResidue)properties.get("residue")).getName(); }
                        // The reader is handed to the action, which advances it through the action
                        // element, so the outer loop resumes after whatever the action consumed.
                        action.parseXMLData(reader, cropName, rowDirection, residueAmount);
                        actions.add(action);
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT : break;
            }
        }
    }

    public double calculateFuel() {
        double totalfuel = 0.0;
        for(WEPSAction action : actions) {
            // A missing or non-numeric oenergyarea counts as 0.0, so the values "1.5", absent and
            // "2" sum to 3.5.
            double fuel = NumberUtils.toDouble(action.getParameter("oenergyarea"), 0.0);
            totalfuel += fuel;
        }
        return totalfuel;
    }
    
}
