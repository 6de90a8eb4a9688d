/*
 * Pairs an action's code with its numeric id and serves as a lookup key: equals and hashCode both
 * use exactly these two fields, and toString joins them with a space. Values come from the
 * constructor, the setters, or parse, which fills them from the CODE and ID children of an
 * IDENTITY element.
 */
package config.nodes;

import java.util.Objects;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import utils.Constants;

/**
 * The code and id of an action, written as "code id", e.g. "O 1".
 */
public class Identity {
    private String code;
    private int id;

    /**
     * Leaves code null and id 0 until parse or the setters run, so toString would then give "null
     * 0".
     */
    public Identity() {
    }

    public Identity(String code, int id) {
        this.code = code;
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads until the closing IDENTITY element.
     */
    public void parse(XMLEventReader reader) throws XMLStreamException {
        boolean done = false;
        // Stops right after the closing IDENTITY element, so the caller's reader continues from
        // there; if the stream ends first, the fields keep whatever was read.
        while (reader.hasNext() && !done) {
            final XMLEvent event = reader.nextEvent();
            switch (event.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    final StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(Constants.CODE)) {
                        // getElementText also consumes the CODE end element. The code is kept
                        // untrimmed, unlike the id.
                        code = reader.getElementText();
                    } else if (startElement.getName().getLocalPart().equals(Constants.ID)) {
                        // Surrounding whitespace is removed first; text that is not an integer
                        // throws NumberFormatException out of parse.
                        id = Integer.parseInt(reader.getElementText().trim());
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    final EndElement endElement = event.asEndElement();
                    if (endElement.getName().getLocalPart().equals(Constants.IDENTITY)) {
                        done = true;
                    }
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return code + " " + id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Identity)) {
            return false;
        }
        final Identity other = (Identity) obj;
        return id == other.id && Objects.equals(code, other.code);
    }
}
