/*
 * Collects crop parameter definitions from a StAX event stream. parse walks every remaining event
 * and, at each PARAMDEFN start element, lets a new ParamDefn read on from the same reader before
 * keeping it, so the list ends up in document order.
 */
package config.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.Constants;

public class CropDefn {
    /**
     * The crop parameter definitions in document order.
     */
    List<ParamDefn> paramDefns = new ArrayList<>();

    /**
     * Reads to the end of the stream, collecting every PARAMDEFN element it meets.
     */
    public void parse(XMLEventReader reader) throws XMLStreamException {
        while (reader.hasNext()) {
            final XMLEvent event = reader.nextEvent();
            switch (event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    // Only the local name is compared, so a namespace prefix does not stop a
                    // match; start elements with any other name, and all other event types, are
                    // skipped.
                    if (startElement.getName().getLocalPart().equals(Constants.PARAMDEFN)) {
                        ParamDefn paramDefn = new ParamDefn();
                        paramDefn.parse(reader);
                        paramDefns.add(paramDefn);
                    }
                    break;
            }
        }
    }
}
