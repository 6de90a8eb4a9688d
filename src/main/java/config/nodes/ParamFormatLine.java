/*
 * Holds one format line: the symbol taken from its attribute and the parameter names listed inside
 * it, kept in file order.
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

public class ParamFormatLine {
    private String symbol;
    private ArrayList<String> parameterNames = new ArrayList<>();
    
    /**
     * The symbol is stored as given, with no check for null.
     */
    public ParamFormatLine(String symbol) {
        this.symbol = symbol;
    }
    public String getSymbol() {
        return symbol;
    }
    
    /**
     * Returns the list itself, so changes by the caller show up in this object.
     */
    public ArrayList<String> getParameterNames() {
        return parameterNames;
    }
    
    /**
     * Appends each name read and returns the last one, or an empty string when there is none:
     * names a and b give b. Stops at the closing format-line tag; getElementText consumes each
     * name's own closing tag.
     */
    public String parse(XMLEventReader reader) throws XMLStreamException{
        boolean done = false;
        String variable="";
        while(reader.hasNext() && !done) {
            final XMLEvent event = reader.nextEvent();
            switch(event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.PARAMNAME)) {
                        variable = reader.getElementText();
                        parameterNames.add(variable);
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    final EndElement endElement = event.asEndElement();
                    if (endElement.getName().getLocalPart().equals(Constants.PARAMFORMATLINE)) {
                        done = true;
                    }
                    break;
            }
        }
        return variable;
    }
}
