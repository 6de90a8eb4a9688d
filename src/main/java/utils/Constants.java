/*
 * Holds the shared string keys that the readers and writers use to name fields in the records they
 * read and write. It also holds the version string that opens each WEPS management file. The
 * values are public static fields, so one assignment changes the key for every caller that reads
 * it afterwards.
 */
package utils;

public class Constants {
	public static String MANFILEFORMAT = "manfileformat";
	public static String ACTIONFORMAT = "actionformat";
	public static String IDENTITY = "identity";
	public static String CODE = "code";
	public static String ID = "id";
	public static String PARAMFORMATLINE = "paramformatline";
	public static String SYMBOL = "symbol";
	public static String PARAMNAME = "paramname";

	public static String OPERATIONDEFN = "operationdefn";
	public static String ACTIONNAME = "actionname";
	public static String PARAMTYPE = "paramtype";
	public static String PARAMDEFN = "paramdefn";
	public static String ACTION = "action";
	public static String CROPDEFN = "cropdefn";

	public static String OPERATIONDB = "operationDB";
	public static String OPERATIONNAME = "operationname";
	public static String ACTIONVALUE = "actionvalue";
	public static String PARAM = "param";
	public static String XML_VALUE = "value";
	public static String CROPNAME = "cropname";
	
	public static String EVENTS = "events";
	public static String NAME = "name";
	public static String PATH = "path";
	public static String CROP = "crop";
	public static String RESIDUE = "residue";
	public static String DATE = "date";
	public static String OPERATION = "operation";
	public static String MANAGEMENTS = "managements";
	public static String OPERATIONS = "operations";
	public static String OPNAME = "opName";
	public static String WEPS_OP_PARAM_SET = "wepsOpParamSet";
	public static String WEPP_OP_PARAM_SET = "weppOpParamSet";
	public static String NATIVE_FORMATS = "native_formats";
	public static String LIMIT = "limit";
	public static String CROPS = "crops";
	/**
	 * Differs in case from CROPNAME, and key matching is case-sensitive, so the two name different
	 * fields.
	 */
	public static String CROP_NAME = "cropName";
	public static String WEPS_CROP_PARAM_SET = "wepsCropParamSet";
	public static String WEPP_CROP_PARAM_SET = "weppCropParamSet";
	public static String DURATION = "duration";
	public static String ROW_DIRECTION = "row_direction";
	public static String YIELD = "yield";
	public static String DEFAULT_YIELD = "default_yield";
	public static String RES_ADDED = "res_added";
	public static String RESIDUES = "residues";
	public static String RESIDUE_NAME = "residueName";
	public static String WEPS_RES_PARAM_SET = "wepsResParamSet";
	
	
	/**
	 * Printed after "Version: " as the first line of each management file written by WEPSWriter.
	 */
	public static String VERSION = "1.7";
}
