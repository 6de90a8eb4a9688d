/*
 * Collects every action format of the document in a map keyed by its identity, and notes the
 * format whose returned name is tgtyield and the identity of the one whose returned name is
 * gcropname.
 */
package config.nodes;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.Constants;

public class ManFileFormat {
    /**
     * Lookups with another Identity instance match only through Identity's equals and hashCode; a
     * repeated identity replaces the earlier format, and a format without identity is stored under
     * the null key.
     */
    private Map<Identity, ManActionFormat> actionFormats = new HashMap<Identity, ManActionFormat>();
    private ManActionFormat yieldFormat;
    private Identity cropIdentity;
    
    public ManActionFormat getManActionFormat(Identity identity) {
        return actionFormats.get(identity);
    }
    
    public ManActionFormat getYieldFormat() {
        return  yieldFormat;
    }
    public Identity getCropIdentity() {
        return cropIdentity;
    }
    
    /**
     * Has no end-tag check, so it reads until the stream is exhausted.
     */
    public void parse(XMLEventReader reader) throws XMLStreamException{
        ManActionFormat actionformat = null;
        while(reader.hasNext()) {
            final XMLEvent event = reader.nextEvent();
            switch(event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.ACTIONFORMAT)) {
                        actionformat = new ManActionFormat();
                        String variable = actionformat.parse(reader);
                        actionFormats.put(actionformat.getIdentity(), actionformat);
                        // Chosen by the last parameter name of the format's last line; if several
                        // formats qualify, the last one read wins.
                        if (variable.equals("tgtyield")) {
                            yieldFormat = actionformat;
                        } 
                        if (variable.equals("gcropname")) {
                            cropIdentity = actionformat.getIdentity();
                        }
                    }
                    break;
            }
        }
        
    }
}
