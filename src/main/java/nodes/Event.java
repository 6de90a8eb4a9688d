/*
 * One dated step of a management: an operation plus an optional crop and residue. It is built
 * either from a JSON event by readJSONData or from a WEPS management file by readManData.
 * readJSONData creates the format-specific objects through factories. For WEPS it hands the
 * operation the crop, residue, row direction and residue amount before the operation reads its own
 * JSON, then fills the crop and residue. Events are ordered by date through compareTo.
 */
package nodes;

import csip.ServiceException;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import nodes.factories.CropFactory;
import nodes.factories.OperationFactory;
import nodes.factories.ResidueFactory;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import parsers.ParseTypes;
import parsers.ParserException;
import parsers.WEPSParser;

import translators.Translator;

import utils.Constants;

public class Event implements Comparable {

    private LocalDate date;
    private Operation operation;
    private Crop crop;
    private Residue residue;
    /**
     * residueAmount is -1 and rowDirection is 0 when the JSON omits them.
     */
    private int residueAmount, rowDirection;
    /**
     * This is -1 when the JSON has no yield entry, and it is copied to the crop's targetYield.
     */
    private double targetYield;

    /**
     * @return the operation
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     * @return the crop
     */
    public Crop getCrop() {
        return crop;
    }

    /**
     * @return the residue
     */
    public Residue getResidue() {
        return residue;
    }

    /**
     * @return the date
     */
    public LocalDate getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }

    public int getResidueAmount() {
        return this.residueAmount;
    }

    public void addResidue(Residue res) {
        residue = res;
    }

    public void removeCrop() {
        crop = null;
    }

    public void readJSONData(JSONObject jdatum, Translator.FORMAT type) throws JSONException {
        date = LocalDate.parse(jdatum.getString(Constants.DATE), DateTimeFormatter.ISO_DATE);
        // An operation is always created, so the JSON must hold an operation object, or the
        // getJSONObject call below throws.
        operation = OperationFactory.createOperation(type);

        if (jdatum.has(Constants.RES_ADDED)) {
            residueAmount = jdatum.getInt(Constants.RES_ADDED);
        } else {
            residueAmount = -1;
        }

        if (jdatum.has(Constants.ROW_DIRECTION)) {
            rowDirection = jdatum.getInt(Constants.ROW_DIRECTION);
        } else {
            rowDirection = 0;
        }

        if (jdatum.has(Constants.YIELD)) {
            targetYield = jdatum.getDouble(Constants.YIELD);
        } else {
            targetYield = -1;
        }

        if (jdatum.has(Constants.CROP)) {
            crop = CropFactory.createCrop(type);
        }

        if (jdatum.has(Constants.RESIDUE)) {
            residue = ResidueFactory.createResidue(type);
        }

        // For WEPS only, the crop and residue are attached as references before they read their
        // own JSON, and the int residue amount widens into the operation's double field. Other
        // formats attach nothing here.
        switch (type) {
            case WEPS:
                operation.addProperty("crop", crop);
                operation.addProperty("residue", residue);
                operation.rowDirection = this.rowDirection;
                operation.residueAmount = this.residueAmount;
                break;
            default:
                break;
        }

        operation.readJSONData(jdatum.getJSONObject(Constants.OPERATION));
        if (null != crop) {
            crop.readJSONData(jdatum.getJSONObject(Constants.CROP));
            crop.targetYield = targetYield;
        }
        if (null != residue) {
            residue.readJSONData(jdatum.getJSONObject(Constants.RESIDUE));
        }

    }

    public void readManData(WEPSParser parser) throws ParserException, IOException, ServiceException {
        ParseTypes type;
        // OPERATION must come before any ACTION, because each action is added to the operation
        // read so far.
        while ((type = parser.readNext()) != ParseTypes.ENDOP) {
            if (type == ParseTypes.OPERATION) {
                this.operation = parser.getOperation();
            }
            if (type == ParseTypes.CROP) {
                this.crop = parser.getCrop();
            }
            if (type == ParseTypes.ACTION) {
                WEPSAction action = parser.getAction();
                operation.addProperty("action", action);
            }
        }
    }

    @Override
    public int compareTo(Object o) {
        // Equal dates give 1 instead of 0, so a TreeSet keeps every event. An event added later
        // with the same date is placed after the earlier one.
        int result = getDate().compareTo(((Event) o).getDate());
        if (0 == result || getDate().equals(((Event) o).getDate())) {
            result = 1; // treat equal dates as bigger so not lost in a set
        }
        return result;
    }

}
