package nodes;

import csip.Client;
import csip.ServiceException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.xml.sax.SAXException;

import translators.Translator;

import utils.Constants;
import utils.TranslatorException;
import utils.Urls;
import utils.Util;

/**
 * A rotation of dated events read from JSON and completed from the LMOD services; rotationYears
 * holds the rotation length in years.
 */
public abstract class Management {

    protected String name;
    protected int rotationYears;
    protected final List<Event> eventData = new CopyOnWriteArrayList<Event>();
    protected final Urls urls;

    public Management(Urls urls) {
        this.urls = urls;
    }

    /**
     * @return the years
     */
    public int getRotationYears() {
        return rotationYears;
    }

    /**
     * @return the management data
     */
    public List<Event> getManagementData() {
        return eventData;
    }

    /**
     * @param data the jdba data
     * @throws JSONException if the JSON data can not be accessed
     * @throws TranslatorException if the data is not formatted properly
     */
    public void readJSONData(JSONObject data, Translator.FORMAT type) throws JSONException, TranslatorException {
        // Dates are shifted so the first event falls in year 1. For example, a first event in 2015
        // gives an offset of 2014, so 2017-05-01 becomes 0003-05-01. The same offset applies to
        // every later management.
        int yearoffset = 0;
        LocalDate latest = null;
        rotationYears = data.getInt(Constants.DURATION);
        JSONArray rotations = data.getJSONArray(Constants.MANAGEMENTS);
        for (int i = 0; i < rotations.length(); i++) {
            JSONObject managementTemplate = rotations.getJSONObject(i);
            JSONArray events = managementTemplate.getJSONArray(Constants.EVENTS);
            for (int j = 0; j < events.length(); j++) {
                JSONObject jdatum = events.getJSONObject(j);
                Event datum = new Event();
                datum.readJSONData(jdatum, type);
                eventData.add(datum);
                // The offset is taken from the first event only, right after it is stored.
                if (eventData.size() == 1) {
                    yearoffset = eventData.get(0).getDate().getYear() -1;
                }
                datum.setDate(datum.getDate().minusYears(yearoffset));
                // Dates must not decrease across all managements combined, because latest carries
                // over between them; the check starts with the second stored event.
                if (eventData.size() > 1 && datum.getDate().isBefore(latest)) {
                    throw new TranslatorException(
                            "Management Error: management " + i + " has an event out of order at position " + j);
                }
                latest = datum.getDate();
            }
        }
    }

    /**
     * @throws SQLException if the SQL data can not be accessed
     * @throws XMLStreamException if the XML event is not an start or end
     * element, or if the name of the operation, crop, or residue can not be
     * found
     * @throws ParserConfigurationException if the configuration of the parser
     * can not be achieved
     * @throws SAXException if there is an error in the XML
     * @throws IOException if the file containing the XML document can no be
     * found
     * @throws FileNotFoundException if the file containing the XML document can
     * no be found
     * @throws TranslatorException if the translation can not be accomplished
     * @throws JSONException if the JSON data can not be accessed
     * @throws Exception if there is a connection error with the service
     */
    public void fillLMODData(Translator.FORMAT type) throws SQLException, XMLStreamException, ParserConfigurationException, SAXException, IOException, FileNotFoundException, TranslatorException, JSONException, Exception {
        // Order matters: operation parsing receives each event's crop before fillLMODCropData has
        // filled that crop with LMOD data.
        fillLMODOperationData(type);
        fillLMODCropData(type);
        fillLMODResidueData(type);
    }

    /**
     * Get and fill WEPS operations
     *
     * @param type the format type
     * @throws JSONException if the JSON data can not be accessed
     * @throws XMLStreamException if the XML event is not an start or end
     * element, or if the name of the operation, crop, or residue can not be
     * found
     * @throws ParserConfigurationException if the configuration of the parser
     * can not be achieved
     * @throws SAXException if there is an error in the XML
     * @throws IOException if the file containing the XML document can no be
     * found
     * @throws FileNotFoundException if the file containing the XML document can
     * no be found
     * @throws TranslatorException if the translation can not be accomplished
     * @throws SQLException if the SQL data can not be accessed
     * @throws Exception if there is a connection error with the service
     */
    private void fillLMODOperationData(Translator.FORMAT type) throws SQLException, XMLStreamException, ParserConfigurationException, SAXException, IOException, FileNotFoundException, TranslatorException, JSONException, Exception {
        // Builds one request for all events: native formats on, no result limit, and a list of
        // keys. KEY format looks operations up by name, every other format by ID. Events sharing
        // an operation each add its key; an empty event list still posts an empty list.
        JSONObject joperation = null;
        // get root name and details
        JSONObject req = new JSONObject();
        JSONObject meta = new JSONObject();
        JSONArray params = new JSONArray();
        JSONArray jvalues = new JSONArray();
        req.put("metainfo", meta);
        req.put("parameter", params);
        JSONObject jnative_formats = new JSONObject();
        jnative_formats.put(Constants.NAME, Constants.NATIVE_FORMATS);
        jnative_formats.put("value", "TRUE");
        params.put(jnative_formats);
        JSONObject jlimit = new JSONObject();
        jlimit.put(Constants.NAME, Constants.LIMIT);
        jlimit.put("value", "all");
        params.put(jlimit);
        JSONObject jparam = new JSONObject();
        if (type == Translator.FORMAT.KEY) {
            jparam.put(Constants.NAME, Constants.NAME);
        } else {
            jparam.put(Constants.NAME, Constants.ID);
        }
        params.put(jparam);
        jparam.put("value", jvalues);
        for (Event datum : eventData) {
            if (type == Translator.FORMAT.KEY) {
                jvalues.put(datum.getOperation().getName());
            } else {
                jvalues.put(datum.getOperation().getID());
            }
        }
        Client client = new Client();
        // Any status other than "Failed", in any letter case, is read as success; the operations
        // come from the first entry of result.
        JSONObject res = client.doPOST(urls.getOperations(), req);
        JSONObject responseMeta = res.getJSONObject("metainfo");
        if (!responseMeta.getString("status").equalsIgnoreCase("Failed")) {
            JSONArray results = res.getJSONArray("result");
            JSONObject lmod = results.getJSONObject(0);
            JSONObject value = lmod.getJSONObject("value");
            JSONArray operations = value.getJSONArray(Constants.OPERATIONS);
            Map<String, JSONObject> fileData = Util.mapOpResultsByName(operations, type);
            for (Event datum : eventData) {
                if (type == Translator.FORMAT.KEY) {
                    joperation = fileData.get(datum.getOperation().getName());
                } else {
                    joperation = fileData.get(datum.getOperation().getID());
                }
                // Every event's operation must resolve, or the whole fill stops with
                // ServiceException.
                if (null == joperation) {
                    throw new ServiceException("Operation: " + datum.getOperation().getID() + " " + datum.getOperation().getName() + " is not in LMOD");
                }

                // In KEY format the ID comes from LMOD and replaces the one readJSONData stored.
                if (type == Translator.FORMAT.KEY) { // got it so set key
                    datum.getOperation().setID(joperation.getString(Constants.ID));
                }

                // The crop is attached before parsing so parseLMODData can use it; it is null for
                // events without a crop.
                datum.getOperation().addProperty("crop", datum.getCrop());
                datum.getOperation().parseLMODData(joperation);
            }
        } else { // result data
            String error = responseMeta.getString("error");
            throw new ServiceException("op service error: " + error);
        }
    }

    /**
     * Get and fill WEPS crop data
     *
     * @param type the format type
     * @throws TranslatorException if the translation can not be accomplished
     * @throws JSONException if the JSON data can not be accessed
     * @throws Exception if there is a connection error with the service
     */
    private void fillLMODCropData(Translator.FORMAT type) throws JSONException, Exception {
        // Same request shape as the operation lookup, but only events that carry a crop add a key.
        JSONObject jcrop = null;
        // get root name and details
        JSONObject req = new JSONObject();
        JSONObject meta = new JSONObject();
        JSONArray params = new JSONArray();
        req.put("metainfo", meta);
        req.put("parameter", params);
        JSONObject jnative_formats = new JSONObject();
        jnative_formats.put(Constants.NAME, Constants.NATIVE_FORMATS);
        jnative_formats.put("value", "TRUE");
        params.put(jnative_formats);
        JSONObject jlimit = new JSONObject();
        jlimit.put(Constants.NAME, Constants.LIMIT);
        jlimit.put("value", "all");
        params.put(jlimit);
        JSONObject jparam = new JSONObject();
        JSONArray jvalues = new JSONArray();
        if (type == Translator.FORMAT.KEY) {
            jparam.put(Constants.NAME, Constants.NAME);
        } else {
            jparam.put(Constants.NAME, Constants.ID);
        }
        params.put(jparam);
        jparam.put("value", jvalues);
        for (Event datum : eventData) {
            Crop crop = datum.getCrop();
            if (crop != null) {
                if (type == Translator.FORMAT.KEY) {
                    jvalues.put(datum.getCrop().getName());
                } else {
                    jvalues.put(datum.getCrop().getID());
                }
            }
        }
        Client client = new Client();
        JSONObject res = client.doPOST(urls.getCrops(), req);
        JSONObject responseMeta = res.getJSONObject("metainfo");
        if (!responseMeta.getString("status").equalsIgnoreCase("Failed")) {
            JSONArray results = res.getJSONArray("result");
            JSONObject lmod = results.getJSONObject(0);
            JSONObject value = lmod.getJSONObject("value");
            JSONArray crops = value.getJSONArray(Constants.CROPS);
            Map<String, JSONObject> fileData = Util.mapCropResultsByName(crops, type);
            for (Event datum : eventData) {
                if (datum.getCrop() != null) {
                    if (type == Translator.FORMAT.KEY) {
                        jcrop = fileData.get(datum.getCrop().getName());
                    } else {
                        jcrop = fileData.get(datum.getCrop().getID());
                    }
                    // A crop missing from the returned map ends the fill with ServiceException.
                    if (null == jcrop) {
                        throw new ServiceException("Crop: " + datum.getCrop().getName() + " is not in LMOD");
                    }

                    if (type == Translator.FORMAT.KEY) { // got it so set key
                        datum.getCrop().setID(jcrop.getString(Constants.ID));
                    }

                    datum.getCrop().parseLMODData(jcrop);
                }
            }
        } else { // result data
            String error = responseMeta.getString("error");
            throw new ServiceException("crop service error: " + error);
        }

    }

    /**
     * Get and fill residue data
     *
     * @param type the format type
     * @throws TranslatorException if the translation can not be accomplished
     * @throws JSONException if the JSON data can not be accessed
     * @throws Exception if there is a connection error with the service
     */
    private void fillLMODResidueData(Translator.FORMAT type) throws JSONException, Exception {
        // Same request shape as the crop lookup, applied to residues.
        JSONObject jresidue = null;
        // get root name and details
        JSONObject req = new JSONObject();
        JSONObject meta = new JSONObject();
        JSONArray params = new JSONArray();
        req.put("metainfo", meta);
        req.put("parameter", params);
        JSONObject jnative_formats = new JSONObject();
        jnative_formats.put(Constants.NAME, Constants.NATIVE_FORMATS);
        jnative_formats.put("value", "TRUE");
        params.put(jnative_formats);
        JSONObject jlimit = new JSONObject();
        jlimit.put(Constants.NAME, Constants.LIMIT);
        jlimit.put("value", "all");
        params.put(jlimit);
        JSONObject jparam = new JSONObject();
        JSONArray jvalues = new JSONArray();
        if (type == Translator.FORMAT.KEY) {
            jparam.put(Constants.NAME, Constants.NAME);
        } else {
            jparam.put(Constants.NAME, Constants.ID);
        }
        params.put(jparam);
        jparam.put("value", jvalues);
        for (Event datum : eventData) {
            Residue residue = datum.getResidue();
            if (residue != null) {
                if (type == Translator.FORMAT.KEY) {
                    jvalues.put(datum.getResidue().getName());
                } else {
                    jvalues.put(datum.getResidue().getID());
                }
            }
        }
        Client client = new Client();
        JSONObject res = client.doPOST(urls.getResidue(), req);
        JSONObject responseMeta = res.getJSONObject("metainfo");
        if (!responseMeta.getString("status").equalsIgnoreCase("Failed")) {
            JSONArray results = res.getJSONArray("result");
            JSONObject lmod = results.getJSONObject(0);
            JSONObject value = lmod.getJSONObject("value");
            JSONArray residues = value.getJSONArray(Constants.RESIDUES);
            Map<String, JSONObject> fileData = Util.mapResidueResultsByName(residues, type);
            for (Event datum : eventData) {
                if (datum.getResidue() != null) {
                    if (type == Translator.FORMAT.KEY) {
                        jresidue = fileData.get(datum.getResidue().getName());
                    } else {
                        jresidue = fileData.get(datum.getResidue().getID());
                    }
                    if (null == jresidue) {
                        throw new ServiceException("Residue: " + datum.getResidue().getName() + " is not in LMOD");
                    }

                    if (type == Translator.FORMAT.KEY) { // got it so set key
                        datum.getResidue().setID(jresidue.getString(Constants.ID));
                    }

                    datum.getResidue().parseLMODData(jresidue);
                }
            }
        } else { // result data
            String error = responseMeta.getString("error");
            throw new ServiceException("residue service error: " + error);
        }

    }

    /**
     * Sorts events by date and, when the span from first to last event is shorter than its
     * calendar years, renumbers the years so the rotation starts with the second calendar year.
     * Requires at least one event, because TreeSet.first and last throw NoSuchElementException on
     * an empty set.
     */
    public void rotateEvents() {
        // Event.compareTo never returns 0, so no event with a repeated date is dropped here.
        TreeSet<Event> eventSet = new TreeSet<>();
        TreeSet<Event> newEventSet = new TreeSet<>();
        int totalCalendarYears=0;
        int firstYear, lastYear, lastOperationDayOfYear;
        
        for (int i=0;i<eventData.size();i++) {
            eventSet.add(eventData.get(i));
        }
        Event lastEvent=eventSet.last();
        Event firstEvent=eventSet.first();
        
        firstYear=firstEvent.getDate().getYear();
        lastYear=lastEvent.getDate().getYear();
        lastOperationDayOfYear=lastEvent.getDate().getDayOfYear();
        
        //Set totalCalendarYears locally inside if and set the class variable outside with eventSet
        totalCalendarYears = lastYear - firstYear + 1;
        // if missing years to last operation need to rotate them to be continuous 
        // ex 2,3,4,5,9,10,2,3,4,5,9,10
        long daysBetween = ChronoUnit.DAYS.between(firstEvent.getDate(), lastEvent.getDate())+1;
        // daysBetween counts both end days; dividing by 365 ignores leap days.
        double totalYearDiff = daysBetween/365.0;
        
        // Example: events from 0001-04-01 to 0003-03-01 cover 3 calendar years but 700 days.
        // 700/365 rounds up to 2, and day 91 is after day 60, so rotation runs with 2 years.
        if (Math.ceil(totalYearDiff) < totalCalendarYears && firstEvent.getDate().getDayOfYear() > lastEvent.getDate().getDayOfYear()) {
            //means we have missing years
            //many operations per year are possible
            lastYear = (int) Math.ceil(totalYearDiff);//rotate to year < lastYear
            totalCalendarYears = lastYear;
            //not efficient to cycle through entire problematic set 
            Iterator<Event> it = eventSet.iterator();
            int count = 0;
            int formerYear = -1;
            while (it.hasNext()) {
                Event tEvent = it.next();
                // count numbers each later calendar year from 1 as it first appears, capped at
                // totalCalendarYears; first-year events never advance it.
                if (formerYear != tEvent.getDate().getYear() && count < totalCalendarYears && firstYear < tEvent.getDate().getYear()) {
                    count++;
                    formerYear = tEvent.getDate().getYear();
                }
                // First-year events on or after the last event's day of year move to the final
                // year; earlier ones keep their year.
                if (firstYear == tEvent.getDate().getYear()) {
                    if (tEvent.getDate().getDayOfYear() >= lastOperationDayOfYear) {
                        tEvent.setDate(tEvent.getDate().withYear(lastYear));
                        //the year is final last year 
                    }
                } else {
                    // In the example, year-2 events become year 1, year-3 events become year 2,
                    // and 0001-04-01 moves to 0002-04-01. withYear turns 29 February into 28
                    // February in a non-leap year.
                    tEvent.setDate(tEvent.getDate().withYear(count));
                    //the year gets rotated 
                }
                // Dates were changed in place, so eventSet is no longer sorted; adding them to a
                // fresh set restores date order.
                newEventSet.add(tEvent);
                
            }
            eventSet.clear();
            eventSet.addAll(newEventSet);
        }
        // eventData now holds the events in date order, and rotationYears becomes either the
        // calendar span or the reduced count.
        eventData.clear();//just in case we insert from TreeSet to List
        eventData.addAll(eventSet);
        rotationYears = totalCalendarYears;
        
        
    }

}
