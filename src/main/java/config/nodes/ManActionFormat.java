/*
 * Parses one action-format element from a StAX stream: it keeps the element's identity and, in
 * file order, one ParamFormatLine per format-line child, stopping at the element's closing tag so
 * the caller can go on reading.
 */
package config.nodes;

import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.Constants;

public class ManActionFormat {
    private Identity identity;
    private final ArrayList<ParamFormatLine> formatLines = new ArrayList<>();
    
    public ArrayList<ParamFormatLine> getFormatLines() {
        return formatLines;
    }
    
    public Identity getIdentity() {
        return identity;
    }
    
    /**
     * Returns the last parameter name of the last format line read, or an empty string when there
     * is none; for lines naming a, b and then c, tgtyield it returns tgtyield, which ManFileFormat
     * uses to pick out special formats.
     */
    public String parse (XMLEventReader reader) throws XMLStreamException {
        
        boolean done = false;
        String variable="";
        while(reader.hasNext() && !done) {
            final XMLEvent event = reader.nextEvent();
            switch(event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.IDENTITY)) {
                        // A later identity element replaces an earlier one.
                        identity = new Identity();
                        identity.parse(reader);
                    }
                    if (startElement.getName().getLocalPart().equals(Constants.PARAMFORMATLINE)) {
                        // The symbol attribute is required: getAttributeByName returns null
                        // without it and getValue then throws NullPointerException.
                        String symbol = startElement.getAttributeByName(new QName(Constants.SYMBOL)).getValue();
                        ParamFormatLine paramFormatLine = new ParamFormatLine(symbol);
                        variable = paramFormatLine.parse(reader);
                        formatLines.add(paramFormatLine);
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    final EndElement endElement = event.asEndElement();
                    if (endElement.getName().getLocalPart().equals(Constants.ACTIONFORMAT)) {
                        done = true;
                    }
                    break;
            }
        }
        return variable;
        
    }
    
    
}
