/*
 * Reads the document's action elements and maps each parsed OpActionFormat by the first identity
 * inside it.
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

public class OperationDefn {
    /**
     * A repeated identity replaces the earlier action, and an action without identity is stored
     * under the null key; lookups depend on Identity's equals and hashCode.
     */
    Map<Identity, OpActionFormat> actionFormats = new HashMap<>();
    public OpActionFormat getActionFormat(Identity identity) {
        return actionFormats.get(identity);
    }
    
    /**
     * Reads until the stream is exhausted, since no closing tag ends the loop.
     */
    public void parse(XMLEventReader reader) throws XMLStreamException{
        OpActionFormat actionformat = null;
        while(reader.hasNext()) {
            final XMLEvent event = reader.nextEvent();
            switch(event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.ACTION)) {
                        actionformat = new OpActionFormat();
                        actionformat.parse(reader);
                        actionFormats.put(actionformat.getIdentityFormat(), actionformat);
                    }
                    break;
            }
        }
        
    }
    
    
    
}
