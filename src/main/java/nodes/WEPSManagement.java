/*
 * Builds a WEPS management as a list of dated events, either from a WEPS management file or from
 * LMOD JSON, and derives per-interval fuel figures and residue substitutions from those events.
 * readManData fills eventData and rotationYears from the file parser. calculateFuelUsage splits
 * eventData into intervals closed by operations holding action P 31 and sums each interval's
 * operation fuel. convertResidues asks the residue service for records matching the events' crop
 * names and swaps each matched crop for a residue.
 */
package nodes;

import csip.Client;
import csip.ServiceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import parsers.ParseTypes;
import parsers.ParserException;
import parsers.WEPSParser;

import translators.Translator;

import utils.Constants;
import utils.TranslatorException;
import utils.Urls;
import utils.Util;

/**
 * Functionality for reading WEPS management files and LMOD Json data
*/
public class WEPSManagement extends Management{

    public WEPSManagement(Urls urls) {
        super(urls);
    }

    @Override
    public void readJSONData(JSONObject data, Translator.FORMAT type) throws JSONException, TranslatorException {
        // rotateEvents runs only after the base class has filled the management from JSON, so it
        // sees the parsed events.
        super.readJSONData(data, type);
        rotateEvents();
    }
   
    public void readManData(File manFile) throws IOException, ServiceException, ParserException{
        // The try-with-resources block closes the parser even when reading throws.
        try (WEPSParser parser = new WEPSParser(manFile.getAbsolutePath())) {
            ParseTypes type;
            // START supplies the rotation length, and each DATE opens one event that reads its own
            // data from the parser; other types are skipped, and events are kept in file order.
            while((type = parser.readNext()) != ParseTypes.END) {
                if(type == ParseTypes.START) {
                    rotationYears = parser.getRotationYears();
                }
                if(type == ParseTypes.DATE) {
                    Event datum = new Event();
                    datum.setDate(parser.getDate());
                    datum.readManData(parser);
                    eventData.add(datum);
                }
            }
        }
    }

    public Double calculateTotalFuelUsage() {
        List<Double> fuelUsages = calculateFuelUsage();
        Double totalFuel = 0.0;
        // Adds up the interval values; with [1.0, 2.5] the total is 3.5. getCropIntervals always
        // returns at least one interval, so the list is never empty here.
        totalFuel = fuelUsages.stream().map((f) -> f).reduce(totalFuel, (accumulator, _item) -> accumulator + _item);
        return totalFuel;
    }

    public List<Double> calculateFuelUsage() {
        List<Double> fuels = new ArrayList();
        for(List<WEPSOperation> interval: getCropIntervals()) {
            Double fuelUse = 0.0;
            fuelUse = interval.stream().map((op) -> op.calculateFuel()).reduce(fuelUse, (accumulator, _item) -> accumulator + _item);
            // Scales each interval's summed operation fuel by 0.106907, so a sum of 10.0 gives
            // 1.06907.
            fuels.add(fuelUse * 0.106907);
        }
        return fuels;
    }

    /**
     * Cuts the event sequence after each operation holding action P 31, matched through WEPSAction
     * equality. Operations after the last cut are appended to the first interval, so A, B(P31), C,
     * D(P31), E yields [A, B, E] and [C, D]. With no cut, all operations form one interval, and an
     * empty eventData gives one empty interval. Every event's operation must be a WEPSOperation or
     * the cast throws.
     */
    private List<List<WEPSOperation>> getCropIntervals() {
        List<List<WEPSOperation>> intervals = new ArrayList();
        List<WEPSOperation> ops = new ArrayList();
        for(Event e : eventData) {
            WEPSOperation op = (WEPSOperation) e.getOperation();
            ops.add(op);
            if(op.containsAction("P", 31)) {
                intervals.add(ops);
                ops = new ArrayList();
            }
        }

        if(intervals.isEmpty()) {
            intervals.add(ops);
        } else {
            intervals.get(0).addAll(ops);
        }
        return intervals;
    }
    
    public void convertResidues() throws JSONException, Exception{
        JSONObject jresidue = null;
        JSONObject req = new JSONObject();         
        JSONObject meta = new JSONObject();
        JSONArray params = new JSONArray();

        req.put("metainfo", meta);
        req.put("parameter", params);
        
        //creating Native format parameter
        JSONObject jnative_formats = new JSONObject();    
        jnative_formats.put(Constants.NAME, Constants.NATIVE_FORMATS);      
        jnative_formats.put("value", "FALSE");    
        params.put(jnative_formats);    

        //creating limit parameter 
        JSONObject jlimit = new JSONObject();    
        jlimit.put(Constants.NAME, Constants.LIMIT);   
        jlimit.put("value", "all");    
        params.put(jlimit); 
        
        //creating name parameter
        JSONObject jparam = new JSONObject();
        JSONArray jvalues = new JSONArray();

        jparam.put(Constants.NAME, Constants.NAME);
        params.put(jparam);
        jparam.put("value", jvalues);

        // Names are added once per event that has a crop, so a crop used in several events appears
        // several times in the request.
        for(Event datum : eventData) {
            Crop crop = datum.getCrop();
            if(crop != null) {
                jvalues.put(datum.getCrop().getName());
            }
        }

        JSONObject res = new Client().doPOST(urls.getResidue(), req);
        JSONObject responseMeta = res.getJSONObject("metainfo");
        // Any status other than Failed, compared ignoring case, is taken as success and the first
        // result's residues are read. A Failed status raises ServiceException with the service's
        // error text.
        if(!responseMeta.getString("status").equalsIgnoreCase("Failed")) {
            JSONArray results = res.getJSONArray("result");
            JSONObject lmod = results.getJSONObject(0);
            JSONObject value = lmod.getJSONObject("value");
            JSONArray residues = value.getJSONArray(Constants.RESIDUES);
            // Keyed by residue name so each event's crop name can be looked up directly.
            Map<String, JSONObject> fileData = Util.mapResidueResultsByName(residues, Translator.FORMAT.KEY);

            for(Event datum : eventData) {
                if(datum.getCrop() != null) {
                    // An event whose crop name has no residue record keeps its crop. A matched
                    // event gets a WEPSResidue carrying the record's id and the crop name, then
                    // loses the crop.
                    jresidue = fileData.get(datum.getCrop().getName());
                    if(jresidue != null) {
                        datum.addResidue(new WEPSResidue(jresidue.getString(Constants.ID), datum.getCrop().getName()));
                        datum.removeCrop();
                    }
                }
            }
        } else {
            String error = responseMeta.getString("error");
            throw new ServiceException("residue service error: " + error);
        }
    }
}
