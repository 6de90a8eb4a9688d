/*
 * Static helpers that turn JSON arrays of operation, crop or residue records into maps for lookup,
 * and that turn a tillage code word into a number. The three map methods share one pattern: under
 * the KEY format each record is keyed by its "name" field, and under any other format by its "id"
 * field.
 */
package utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import translators.Translator;

public class Util {

	/**
	 * If two records share a key, the later one replaces the earlier one. A record that lacks the
	 * chosen field makes getString throw JSONException, and no map is returned.
	 */
	public static Map<String, JSONObject> mapOpResultsByName(JSONArray jfiles, Translator.FORMAT format) throws JSONException {
		HashMap<String, JSONObject> files = new HashMap<String, JSONObject>();
		for (int i = 0; i < jfiles.length(); i++) {
			JSONObject operation = jfiles.getJSONObject(i);
			if (format == Translator.FORMAT.KEY) {
				files.put(operation.getString(Constants.NAME), operation);
			} else {
				files.put(operation.getString(Constants.ID), operation);
			}
		}
		return files;
	}

	/**
	 * Keys crop records the same way as mapOpResultsByName.
	 */
	public static Map<String, JSONObject> mapCropResultsByName(JSONArray jfiles, Translator.FORMAT format) throws JSONException {
		HashMap<String, JSONObject> files = new HashMap<String, JSONObject>();
		for (int i = 0; i < jfiles.length(); i++) {
			JSONObject crop = jfiles.getJSONObject(i);
			if (format == Translator.FORMAT.KEY) {
				files.put(crop.getString(Constants.NAME), crop);
			} else {
				files.put(crop.getString(Constants.ID), crop);
			}
		}
		return files;
	}
	
	/**
	 * Keys residue records the same way as mapOpResultsByName.
	 */
	public static Map<String, JSONObject> mapResidueResultsByName(JSONArray jfiles, Translator.FORMAT format) throws JSONException {
		HashMap<String, JSONObject> files = new HashMap<String, JSONObject>();
		for (int i = 0; i < jfiles.length(); i++) {
			JSONObject res = jfiles.getJSONObject(i);
			if (format == Translator.FORMAT.KEY) {
				files.put(res.getString(Constants.NAME), res);
			} else {
				files.put(res.getString(Constants.ID), res);
			}
		}
		return files;
	}

	/**
	 * Returns the word's list position plus one, so planter gives 1 and other gives 4. An unknown
	 * word or null gives indexOf -1, so the result is 0. Matching is case-sensitive, so "Drill"
	 * also gives 0.
	 */
	public static int getTillagePcodeNumber(String pCode) {
		List<String> codes = Arrays.asList("planter", "drill", "cultivator", "other");
		return codes.indexOf(pCode) + 1;
	}
}
