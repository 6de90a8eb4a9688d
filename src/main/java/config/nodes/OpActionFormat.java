/*
 * Parses one action element from a StAX stream into its first identity, its action name and its
 * parameter definitions in file order, stopping at the action's closing tag so OperationDefn can
 * read the next one.
 */
package config.nodes;

import java.util.ArrayList;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.Constants;

public class OpActionFormat {
    /**
     * Only the first identity element is kept; the null check in parse skips later ones.
     */
    private Identity identityFormat;

    private String actionName;
    private ArrayList<ParamDefn> paramDefns = new ArrayList<>();
    
    public Identity getIdentityFormat() {
        return identityFormat;
    }

    public String getActionName() {
        return actionName;
    }
    /**
     * Index follows file order; an index outside the list throws IndexOutOfBoundsException.
     */
    public ParamDefn getParamDefn(int i ) {
        return paramDefns.get(i);
    }
    
    
     public void parse (XMLEventReader reader) throws XMLStreamException {

        boolean done = false;
        while(reader.hasNext() && !done) {
            final XMLEvent event = reader.nextEvent();
            switch(event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.IDENTITY) && identityFormat == null) {
                        identityFormat = new Identity();
                        identityFormat.parse(reader);
                    }
                    if (startElement.getName().getLocalPart().equals(Constants.ACTIONNAME)) {
                        // getElementText also consumes the closing tag of this element, so the
                        // loop never sees that end event.
                        actionName = reader.getElementText();
                    } else if (startElement.getName().getLocalPart().equals(Constants.PARAMDEFN)) {
                        ParamDefn paramDefn = new ParamDefn();
                        paramDefn.parse(reader);
                        paramDefns.add(paramDefn);
                       
                        }
                        
                    break;               
                case XMLStreamConstants.END_ELEMENT:
                    final EndElement endElement = event.asEndElement();
                    // Ends at the closing action tag only; closing tags of children do not stop
                    // the loop.
                    if (endElement.getName().getLocalPart().equals(Constants.ACTION)) {
                        done = true;
                    }
                    break;
            }
        }
    }
    
}
