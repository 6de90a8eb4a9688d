/*
 * Writes a Management as a line-based WEPS management text file. writeManFile emits a version
 * line, a start line with the rotation years, a note and a separator. Then, for each event, it
 * writes a date line, that operation's action blocks and a separator, and ends with end markers.
 * Each action block is a header line plus parameter lines, laid out by the configured format for
 * the action's identity. The writer field is set only in writeManFile, so the private helpers must
 * run only inside that call.
 */
package writers;

import config.ConfigParser;
import config.nodes.ManActionFormat;
import config.nodes.ManFileFormat;
import config.nodes.ParamFormatLine;

import csip.ServiceException;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import nodes.Event;
import nodes.Management;
import nodes.WEPSAction;
import nodes.WEPSCrop;
import nodes.WEPSOperation;
import nodes.WEPSResidue;

import org.xml.sax.SAXException;

import utils.Constants;

public class WEPSWriter {

	private Management management;
	private PrintWriter writer;

	public WEPSWriter(Management management) {
		this.management = management;
	}

	public void writeManFile(String fileName)
			throws IOException, XMLStreamException, SAXException, FileNotFoundException, ParserConfigurationException, ServiceException {
		BufferedWriter bwriter = new BufferedWriter(new FileWriter(fileName));
		// Autoflush is on, so each println is flushed; the file is closed however writing ends.
		this.writer = new PrintWriter(bwriter, true);
		try {
			writer.println("Version: " + Constants.VERSION);
			writer.println("*START " + this.management.getRotationYears());
			// Uses today's date, so the same input yields different files on different days.
			writeNote("Management translated from crLMOD on " + LocalDate.now());
			writeComment();

			for (Event datum : this.management.getManagementData()) {
				writeDate(datum.getDate());
				// Events must hold WEPS subtypes or the casts throw ClassCastException; a null
				// crop or residue casts to null and is allowed.
				WEPSOperation op = (WEPSOperation) datum.getOperation();
				WEPSCrop crop = (WEPSCrop) datum.getCrop();
				WEPSResidue res = (WEPSResidue) datum.getResidue();
				writeOperation(op, crop, res);
				writeComment();
			}
			writer.println("*END");
			writer.println("*EOF");
		} finally {
			writer.close();
		}
	}

	private void writeNote(String note) {
		this.writer.println("N " + note);
	}

	private void writeComment() {
		this.writer.println("#------------");
	}

	private void writeDate(LocalDate date) {
		// Prints day and month as two digits but only the last two digits of the year, so years a
		// century apart look the same.
		this.writer.println("D " + date.format(DateTimeFormatter.ofPattern("dd/MM/yy")));
	}

	private void writeOperation(WEPSOperation op, WEPSCrop crop, WEPSResidue res)
			throws XMLStreamException, SAXException, IOException, FileNotFoundException, ParserConfigurationException, ServiceException {
		// The first action's header carries the operation's name, not the action's. An operation
		// with no actions throws IndexOutOfBoundsException here.
		this.writer.println(op.getActions().get(0).getIdentity().toString() + " " + op.getName());
		writeParameterLines(op.getActions().get(0), crop, res);

		// Starts at 1 because the first action was written above; each later action's header uses
		// its own name.
		for (int i = 1; i < op.getActions().size(); i++) {
			writeAction(op.getActions().get(i), crop, res);
		}
	}

	private void writeAction(WEPSAction action, WEPSCrop crop, WEPSResidue res) throws ServiceException, XMLStreamException, SAXException, IOException, FileNotFoundException, ParserConfigurationException {
		this.writer.println(action.getIdentity().toString() + " " + action.getName());
		writeParameterLines(action, crop, res);

	}

	private void writeParameterLines(WEPSAction action, WEPSCrop crop, WEPSResidue res)
			throws XMLStreamException, SAXException, IOException, FileNotFoundException, ParserConfigurationException, ServiceException {
		// The format is read from the shared ConfigParser instance for every action, keyed by the
		// action's identity.
		ManFileFormat manFormat = ConfigParser.getInstance().getManFormat();
		ManActionFormat actionformat = manFormat.getManActionFormat(action.getIdentity());
		for (ParamFormatLine formatLine : actionformat.getFormatLines()) {
			// Each line begins with its symbol, followed by one space-separated value per
			// parameter name, in the configured order.
			String line = formatLine.getSymbol();
			for (String paramName : formatLine.getParameterNames()) {
				// On T lines a value with newlines is flattened: the value "a\nb" adds " a b",
				// keeping the file one record per line.
				if(formatLine.getSymbol().equalsIgnoreCase("T")){
				String notes[] = this.getActionParamLine(paramName, action, crop, res).split("\\n");
				for (String text:notes)
					line += " "+text;
				}
				else
					line += " " + this.getActionParamLine(paramName, action, crop, res);
			}
			// trim drops the stray space an empty value leaves at the end: symbol P with values
			// "1" and "" builds "P 1 " and prints "P 1".
			this.writer.println(line.trim());
		}
	}

	/**
	 * Lookup order is crop, then residue, then action, and the first non-null value wins. The
	 * action gives an empty string for a name it lacks, so the result is never null.
	 */
	private String getActionParamLine(String paramName, WEPSAction opAction, WEPSCrop crop, WEPSResidue res) {
		String param = null;
		if (crop != null) {
			param = crop.getParameter(paramName);
		}
		if (param == null && res != null) {
			param = res.getParameter(paramName);
		}
		if (param == null) {
			param = opAction.getParameter(paramName);
		}
		return param;
	}

}
