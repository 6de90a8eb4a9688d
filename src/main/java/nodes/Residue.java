/*
 * Abstract residue record with a name, an ID and a residue amount. readJSONData takes the name and
 * ID from JSON. Subclasses fill the rest in parseLMODData, which Management calls after it has
 * resolved the ID.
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

public abstract class Residue {

    protected String name;
    protected String id;
    /**
     * readJSONData does not set this. Only setResidueAmount or subclasses change it, so it stays
     * 0.0 until then.
     */
    protected double residueAmount;

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public void setID(String key) {
        id = key;
    }

    public double getResidueAmount() {
        return this.residueAmount;
    }

    public void setResidueAmount(double residueAmount) {
        this.residueAmount = residueAmount;
    }

    public void readJSONData(JSONObject jres) throws JSONException {
        name = jres.getString(Constants.NAME);
        id = jres.getString(Constants.ID);
    }

    public abstract void parseLMODData(JSONObject jres) throws XMLStreamException, ParserConfigurationException, SAXException, IOException,
            TranslatorException, JSONException;

}
