/*
 * Abstract crop record that holds a name, an ID and a target yield. readJSONData takes the name
 * and ID from a JSON object. Subclasses fill in the rest through parseLMODData. The yield is set
 * apart from both, through setYield or the protected field.
 */
package nodes;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.xml.sax.SAXException;

import utils.Constants;
import utils.TranslatorException;

public abstract class Crop {

    protected String name;
    protected String id;
    /**
     * Event copies its own target yield here after readJSONData; that value is -1 when the event
     * JSON had no yield entry.
     */
    protected double targetYield;

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public void setID(String key) {
        id = key;
    }

    public double getYield() {
        return this.targetYield;
    }

    public void setYield(double yield) {
        targetYield = yield;
    }

    public void readJSONData(JSONObject jcrop) throws JSONException {
        name = jcrop.getString(Constants.NAME);
        id = jcrop.getString(Constants.ID);
    }

    public abstract void parseLMODData(JSONObject jcrop) throws XMLStreamException, ParserConfigurationException, SAXException, IOException,
            TranslatorException, JSONException;

}
