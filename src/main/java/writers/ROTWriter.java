/*
 * Converts a Management into a JSON rotation document and writes it to a file, indented by four
 * spaces. The document holds the rotation length and a managements array with exactly one entry.
 * That entry's events array gets one object per management event, in order. Each object carries
 * the event's date, operation and residue added, plus crop with yield and residue when the event
 * has them.
 */
package writers;

import java.io.File;
import java.io.IOException;
import java.time.format.DateTimeFormatter;

import nodes.Event;
import nodes.Management;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import utils.Constants;

public class ROTWriter {

	public void writeROTfile(Management man, String fileName) throws JSONException, IOException {
		JSONObject rot = createROTJSON(man);
		// Without a charset argument, writeStringToFile uses the platform default encoding, and it
		// replaces any existing file.
		FileUtils.writeStringToFile(new File(fileName), rot.toString(4));
	}
	
	public JSONObject createROTJSON(Management man) throws JSONException {
		JSONObject rot = new JSONObject();
		JSONArray jrotations = new JSONArray();
		JSONObject jmanagementTemplate = new JSONObject();
		JSONArray jman_data = new JSONArray();
		rot.put(Constants.DURATION, man.getRotationYears());
		rot.put(Constants.MANAGEMENTS, jrotations);
		// The containers are nested before they are filled; the later puts still appear in rot
		// because the same objects are referenced.
		jrotations.put(jmanagementTemplate);
		jmanagementTemplate.put(Constants.EVENTS,jman_data);
		for (Event datum : man.getManagementData()) {
			JSONObject jman_datum = new JSONObject();
			// When there is no crop or no residue, those keys are left out rather than set to
			// null. Yield sits on the event object beside crop, not inside it.
			if (datum.getCrop() != null) {
				JSONObject jcrop = new JSONObject();
				jcrop.put(Constants.NAME, datum.getCrop().getName());
				jcrop.put(Constants.ID, datum.getCrop().getID());
				jman_datum.put(Constants.YIELD, datum.getCrop().getYield());
				jman_datum.put(Constants.CROP, jcrop);
			}
			if (datum.getResidue() != null) {
				JSONObject jres = new JSONObject();
				jres.put(Constants.NAME, datum.getResidue().getName());
				jres.put(Constants.ID, datum.getResidue().getID());
				jman_datum.put(Constants.RESIDUE, jres);
			}
			// ISO_DATE writes a LocalDate as year-month-day digits. The date and the operation are
			// required for every event: if either is null, a NullPointerException is thrown.
			jman_datum.put(Constants.DATE, datum.getDate().format(DateTimeFormatter.ISO_DATE));
			JSONObject jop = new JSONObject();
			jop.put(Constants.NAME, datum.getOperation().getName());
			jop.put(Constants.ID, datum.getOperation().getID());
			jman_datum.put(Constants.OPERATION, jop);
			jman_datum.put(Constants.RES_ADDED, datum.getOperation().getResidueAmount());
			jman_data.put(jman_datum);
		}
		return rot;
	}
	
}
