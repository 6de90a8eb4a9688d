package translators;

import csip.ServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import nodes.Management;
import nodes.WEPSManagement;
import nodes.factories.ManagementFactory;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.xml.sax.SAXException;

import utils.TranslatorException;
import utils.Urls;

import writers.ROTWriter;
import writers.WEPSWriter;

/**
 * Converts between LMOD rotation JSON and WEPS management, either in memory or through man files.
 */
public class Translator {
    private final Urls urls;

    /**
     * Management formats that can be loaded or translated to.
     */
    public enum FORMAT {
        /**
         * KEY is the format used when filling LMOD data for a management read from a WEPS file.
         */
        KEY, WEPS, WEPP
    }

    public Translator(Urls urls) {
        this.urls = urls;
    }

    /**
     * This method translates a JSON object in LMOD format to a WEPS Management.
     *
     * @param rot
     * @return Management object of model type WEPS
     * @throws utils.TranslatorException
     */
    public WEPSManagement translateToWEPS(JSONObject rot) throws TranslatorException {
        WEPSManagement man;

        try {
            // The cast relies on the factory building a WEPSManagement for WEPS. Any failure,
            // checked or not, is logged and rethrown as a TranslatorException carrying its
            // message.
            man = (WEPSManagement) loadLMODManagement(rot, FORMAT.WEPS);
        } catch (Exception ex) {
            Logger.getLogger(Translator.class.getName()).log(Level.SEVERE, null, ex);

            throw new TranslatorException("Translation failed. " + ex.getMessage(), ex);
        }

        return man;
    }

    /**
     * Translates a JSON object in LMOD format to a WEPS Management and writes it to a man file.
     *
     * @param rot LMOD rotation
     * @param manFileName file to write the management to
     * @return Management object of model type WEPS
     * @throws utils.TranslatorException
     */
    public WEPSManagement translateToWEPS(JSONObject rot, String manFileName) throws TranslatorException {
        // Translation failures propagate from this call; only writing errors are wrapped below.
        WEPSManagement man = this.translateToWEPS(rot);

        WEPSWriter writer = new WEPSWriter(man);

        try {
            writer.writeManFile(manFileName);
        } catch (IOException | XMLStreamException | SAXException | ParserConfigurationException | ServiceException ex) {
            Logger.getLogger(Translator.class.getName()).log(Level.SEVERE, null, ex);

            throw new TranslatorException("Failed to write WEPS management.", ex);
        }

        return man;
    }

    public String translateToWEPSString(JSONObject rot) throws JSONException, SQLException,
            XMLStreamException, ParserConfigurationException, SAXException,
            TranslatorException, Exception {

        // Each call writes a file of its own in the working directory, so calls running at once
        // never share one. It is read back with the platform default charset, then deleted.
        File file = File.createTempFile("temp", ".man", new File("."));
        try {
            this.translateToWEPS(rot, file.getPath());
            return FileUtils.readFileToString(file);
        } finally {
            file.delete();
        }
    }

    /**
     * Translates a WEPS man file to a JSON object in LMOD format.
     *
     * @param manFileName WEPS management file
     * @return LMOD rotation
     * @throws java.lang.Exception
     */
    public JSONObject translateToLMOD(String manFileName) throws ParserConfigurationException, SAXException, IOException,
            FileNotFoundException, JSONException, TranslatorException, Exception {
        File manFile = new File(manFileName);
        Management man = this.loadWEPSManagement(manFile);

        ROTWriter writer = new ROTWriter();

        JSONObject rot = writer.createROTJSON(man);

        return rot;
    }

    /**
     * Translates a JSON object in LMOD format to a WEPP Management.
     *
     * @param rot LMOD rotation
     * @param manFileName
     * @return Management object of model type WEPP
     */
    public Management translateToWEPP(JSONObject rot, String manFileName) throws JSONException,
            SQLException, ParserConfigurationException, XMLStreamException,
            SAXException, TranslatorException, Exception {
        Management man;

        man = loadLMODManagement(rot, FORMAT.WEPP);

        return man;
    }

    /**
     * The factory builds a management only for WEPS and returns null for other formats. JSON data
     * is read before the model data is filled.
     */
    private Management loadLMODManagement(JSONObject rot, FORMAT type) throws IOException, JSONException,
            SQLException, XMLStreamException, ParserConfigurationException, SAXException, FileNotFoundException,
            TranslatorException, Exception {
        //Create the needed Management from the type parameter
        Management man = ManagementFactory.createManagement(type, urls);
        //Read the LMOD data, then fill in the model data
        man.readJSONData(rot, type);
        man.fillLMODData(type);

        return man;
    }

    /**
     * The man file is read first, then its residues are converted, then LMOD data is filled using
     * the KEY format.
     */
    public Management loadWEPSManagement(File manFile) throws XMLStreamException, ParserConfigurationException,
            SAXException, IOException, FileNotFoundException, JSONException, TranslatorException, Exception {
        WEPSManagement man = new WEPSManagement(urls);
        man.readManData(manFile);
        man.convertResidues();
        man.fillLMODData(FORMAT.KEY);
        return man;
    }
}
