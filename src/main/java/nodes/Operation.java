/*
 * Abstract operation record with an ID, a name, a row direction, a residue amount and a map of
 * named extra objects. Callers attach those objects with addProperty, such as the crop, residue or
 * action that an Event supplies. readJSONData sets the ID and name, and subclasses read
 * format-specific data in parseLMODData. Two operations are equal when their IDs match.
 */
package nodes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.xml.sax.SAXException;

import utils.Constants;
import utils.TranslatorException;

public abstract class Operation {

    protected String name;
    /**
     * This field is private, unlike name, so subclasses reach it only through getID and setID.
     */
    private String id;
    protected int rowDirection;
    protected double residueAmount;
    /**
     * Keyed by name. Adding the same name again replaces the earlier value, and null values are
     * allowed.
     */
    protected Map<String, Object> properties = new HashMap<>();

    protected Operation() {
    }

    public String getID() {
        return id;
    }

    public void setID(String key) {
        id = key;
    }

    public String getName() {
        return name;
    }

    public double getResidueAmount() {
        return residueAmount;
    }

    public void setResidueAmount(double residueAmount) {
        this.residueAmount = residueAmount;
    }
    

    
    public void readJSONData(JSONObject joperation) throws JSONException {
        id = joperation.getString(Constants.ID);
        name = joperation.getString(Constants.NAME);
    }

    public void addProperty(String name, Object value) {
        properties.put(name, value);
    }

    public abstract void parseLMODData(JSONObject joperation) throws XMLStreamException, ParserConfigurationException, SAXException, FileNotFoundException, IOException, TranslatorException, JSONException;

    /**
     * Equality and the hash code use only the ID, so it must be set before comparing; a null id
     * makes equals throw NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof Operation)) {
            return false;
        }
        Operation op = (Operation) o;
        return id.equals(op.id);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Worked: for id "A" the result is 83*7 + "A".hashCode() = 581 + 65 = 646; a null id
        // contributes 0.
        hash = 83 * hash + Objects.hashCode(this.id);
        return hash;
    }

}
