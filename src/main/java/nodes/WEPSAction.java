/*
 * One action of a WEPS operation: an identity plus parameter values keyed by parameter name.
 * parseXMLData reads them from a StAX reader placed inside the action, stopping at the
 * action-value end tag. It puts the caller's crop name, row direction and residue amount in place
 * of three named parameters. The display name is looked up from the operation definitions by
 * identity. Equality and hashing use only the identity.
 */
package nodes;

import config.ConfigParser;
import config.nodes.Identity;

import csip.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.Constants;

public class WEPSAction {

    /**
     * This is package-private, and it stays null after the no-argument constructor until
     * setIdentity or parseXMLData sets it.
     */
    Identity identity;
    private final Map<String, String> parameters;

    public WEPSAction() {
        parameters = new HashMap<>();
    }

    public WEPSAction(String code, int id) {
        identity = new Identity(code, id);
        parameters = new HashMap<>();
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity id) {
        identity = id;
    }

    public String getName() throws ServiceException {
        return ConfigParser.getInstance().getOpDefn().getActionFormat(identity).getActionName();
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * Returns an empty string for an absent parameter, or for one stored with a null value.
     */
    public String getParameter(String param) {
        String value = parameters.get(param);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * The outer loop handles identity and param elements. For each param, an inner loop reads the
     * name, then either a value put in its place or the text of the value element, and sets done
     * to leave. done is then reset to false, so the outer loop runs on until the action-value end
     * tag.
     */
    public void parseXMLData(XMLEventReader reader, String cropName, int rowDirection, double residueAmount) throws XMLStreamException {
        boolean done = false;
        String name = null, value = null;
        while (reader.hasNext() && !done) {
            XMLEvent event = reader.nextEvent();
            switch (event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.IDENTITY)) {
                        identity = new Identity();
                        identity.parse(reader);
                    } else {
                        if (startElement.getName().getLocalPart().equals(Constants.PARAM)) {
                            while (reader.hasNext() && !done) {
                                event = reader.nextEvent();
                                switch (event.getEventType()) {
                                    case XMLStreamConstants.START_ELEMENT:
                                        startElement = event.asStartElement();
                                        if (startElement.getName().getLocalPart().equals(Constants.NAME)) {
                                            name = reader.getElementText();
                                            // For gcropname with no crop name, done stays false,
                                            // and the value comes from the value element that
                                            // follows.
                                            if (name.equals("gcropname") && cropName != null) {
                                                //TODO set up constant for gcropname
                                                value = cropName;
                                                done = true;
                                            }
                                            if (name.equals("odirect")) {
                                                value = Integer.toString(rowDirection);
                                                done = true;
                                            }
                                            if (name.equals("rflatmass")) {
                                                // Worked: 1000 lb/ac becomes 0.112085 kg/m2. The
                                                // param's own value element that follows is then
                                                // skipped, because the outer loop ignores elements
                                                // other than identity and param.
                                                value = Double.toString(residueAmount * 0.000112085); // convert lb/ac -> kg/m2
                                                done = true;
                                            }

                                        } else {
                                            if (startElement.getName().getLocalPart().equals(Constants.XML_VALUE)) {
                                                value = reader.getElementText();
                                                done = true;
                                            }
                                        }
                                        break;
                                }
                            }
                            done = false;
                        }
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    EndElement endElement = event.asEndElement();
                    if (endElement.getName().getLocalPart().equals(Constants.PARAM)) {
                        // On each param end tag, the name and value read inside it are stored,
                        // replacing any earlier entry with the same name.
                        parameters.put(name, value);
                    }
                    if (endElement.getName().getLocalPart().equals(Constants.ACTIONVALUE)) {
                        // Stops at the action-value end tag, leaving the reader just past it.
                        done = true;
                    }
                    break;
            }
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Equal identities give equal hashes; a null identity hashes as 71*5 + 0 = 355.
        hash = 71 * hash + Objects.hashCode(this.identity);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance never equals a WEPSAction.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WEPSAction other = (WEPSAction) obj;
        if (!Objects.equals(this.identity, other.identity)) {
            return false;
        }
        return true;
    }
}
