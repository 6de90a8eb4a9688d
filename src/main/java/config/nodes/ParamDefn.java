/*
 * Holds one parameter definition, its name and type text, read from a StAX stream up to the
 * definition's closing tag.
 */
package config.nodes;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.Constants;

public class ParamDefn  {
    /**
     * Both fields stay null until parse sees the matching child.
     */
    private String paramname;
    private String paramtype;

    public String getParamname() {
        return paramname;
    }

    public String getParamtype() {
        return paramtype;
    }

    
    /**
     * A missing child leaves its field null and a repeated one keeps the last text. getElementText
     * throws XMLStreamException if the child holds nested elements, and it consumes the child's
     * closing tag, so only the closing definition tag sets done.
     */
    public  void parse (XMLEventReader reader) throws XMLStreamException {
        boolean done = false;
        while(reader.hasNext() && !done) {
            final XMLEvent event = reader.nextEvent();
            switch(event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.PARAMNAME)) {
                        paramname = reader.getElementText();
                    } else if (startElement.getName().getLocalPart().equals(Constants.PARAMTYPE)) {
                        paramtype = reader.getElementText();
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    final EndElement endElement = event.asEndElement();
                    if (endElement.getName().getLocalPart().equals(Constants.PARAMDEFN)) {
                        done = true;
                    }
                    break;
            }
        }
    }
}
