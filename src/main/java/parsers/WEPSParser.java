/*
 * Reads a WEPS management file as a pull parser over a read-only RandomAccessFile. Each readNext
 * call consumes lines until it recognizes one record, stores what it parsed in a field (rotation
 * years, date, operation, action or crop) and returns the record kind. The getter for that kind
 * then returns the stored value, and the other getters throw ParserException. Action and crop
 * records look up their parameter layout in ConfigParser's management format and use peekLine to
 * consume only the '+' or text lines that follow. Crop parsing writes a residue amount onto the
 * most recently parsed operation.
 */
package parsers;

import config.ConfigParser;
import config.nodes.Identity;
import config.nodes.ManActionFormat;
import config.nodes.ParamFormatLine;

import csip.ServiceException;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import nodes.WEPSAction;
import nodes.WEPSCrop;
import nodes.WEPSOperation;

public class WEPSParser implements Closeable {

    RandomAccessFile raf;
    /**
     * Kind returned by the latest readNext, checked by every getter, so each stored value can only
     * be fetched right after its own record.
     */
    ParseTypes currentType;
    int rotationYears;
    LocalDate date;
    /**
     * Set by each 'O' record; parseCrop also writes its residue amount here, so an operation
     * record is expected before a crop that carries rflatmass.
     */
    WEPSOperation op;
    /**
     * parseOperation also overwrites this through parseAction, so after an OPERATION record it
     * holds that operation's first action.
     */
    WEPSAction action;
    WEPSCrop crop;

    public WEPSParser(String fileName) throws FileNotFoundException {
        this.raf = new RandomAccessFile(new File(fileName), "r");
    }

    /**
     * Closes the file; the caller closes the parser when it has read what it needs.
     */
    @Override
    public void close() throws IOException {
        raf.close();
    }

    public ParseTypes readNext() throws ParserException, IOException, ServiceException {
        if (raf == null) {
            throw new ParserException("Reader was not initilized");
        }
        
        // Reset first so that reaching end of file without a recognized line returns NONE.
        currentType = ParseTypes.NONE;
        String line;
        // Lines that match none of the tests below are skipped, and the loop keeps reading.
        while ((line = raf.readLine()) != null) {
            if (line.charAt(0) == '*') {
                String[] parts = line.split(" ");
                // *START carries the rotation length as its second word, e.g. '*START 3' sets
                // rotationYears to 3; other '*' lines fall through to the tests below.
                if (parts[0].equals("*START")) {
                    currentType = ParseTypes.START;
                    rotationYears = Integer.parseInt(parts[1]);
                    break;
                } else if(parts[0].equals("*END")) {
                    currentType = ParseTypes.END;
                    break;
                }
            }

            if (line.charAt(0) == 'D') {
                currentType = ParseTypes.DATE;
                String[] parts = line.split(" ", 2);
                // Text after the first space is day/month/two-digit year, e.g. 'D 15/04/01' parses
                // to 2001-04-15.
                date = LocalDate.parse(parts[1], DateTimeFormatter.ofPattern("dd/MM/yy"));
                break;
            }

            if (line.charAt(0) == 'O') {
                currentType = ParseTypes.OPERATION;
                this.parseOperation(line);
                break;
            }

            if (line.charAt(0) == 'G') {
                String[] parts = line.split(" ");
                // A 'G' line counts as a crop only when its first two words equal the configured
                // crop identity text; any other 'G' line falls through to the action case.
                if ((parts[0] + " " + parts[1]).equals(ConfigParser.getInstance().getManFormat().getCropIdentity().toString())) {
                    currentType = ParseTypes.CROP;

                    this.parseCrop(line);
                    break;
                }
            }

            if (line.charAt(0) == 'G' || line.charAt(0) == 'P') {
                currentType = ParseTypes.ACTION;
                this.parseAction(line);
                break;
            }

            if (line.equals("#------------")) {
                currentType = ParseTypes.ENDOP;
                break;
            }
        }

        return currentType;
    }

    /**
     * The description is everything after the second space, e.g. 'O 12 Plant corn' gives 'Plant
     * corn'; the same line is then parsed again as the operation's first action.
     */
    private String parseOperation(String line) throws ServiceException, IOException, ParserException {
        String[] parts = line.split(" ", 3);
        this.op = new WEPSOperation(parts[2]);

        WEPSAction first_action = this.parseAction(line);

        this.op.addAction(first_action);
        return line;
    }

    private WEPSAction parseAction(String line) throws ServiceException, IOException, ParserException {
        action = new WEPSAction();

        Identity id = new Identity();
        String[] parts = line.split(" ");
        String value = "";

        // The first word is the action code and the second its numeric id; together they select
        // the format lines read below.
        id.setCode(parts[0]);
        id.setId(Integer.parseInt(parts[1]));

        // Set up the Action Identity    
        action.setIdentity(id);

        // Retrieve format descriptors for reading this Action
        ManActionFormat actionFormat = ConfigParser.getInstance().getManFormat().getManActionFormat(id);

        // Read the Action format
        for (ParamFormatLine fline : actionFormat.getFormatLines()) {
            // Only consume the next line if it holds parameters ('+') or text ('T'/'t')
            if ((line = peekLine()) != null && (line.toUpperCase().charAt(0) == 'T' || line.charAt(0) == '+')) {
                // Consumed only after the peek confirmed a parameter or text line, so a format
                // line with no matching input leaves the next record for readNext.
                line = raf.readLine();

                parts = line.split(" ");

                // The description will be in the parameter names (may be empty)
                for (int i = 0; i < fline.getParameterNames().size(); i++) {
                    switch (line.charAt(0)) {
                        case '+':
                            // Parameter i takes word i+1, and missing words give an empty string,
                            // e.g. '+ 5' read against two names yields '5' and ''.
                            if (i < parts.length - 1) {
                                value = parts[i + 1];
                            } else {
                                value = "";
                            }
                            break;
                        // Read text parameters
                        case 'T':
                        // Every parameter name of a text line receives the same whole text, with
                        // the flag removed and any continuation lines appended.
                        case 't':
                            // Remove the flag and take the rest as the value
                            value = line.replaceFirst(String.valueOf(line.charAt(0)), "");

                            // Text may continue on following lines starting with the same flag
                            value = value + readComments(line.charAt(0));
                            break;
                    }
                    action.addParameter(fline.getParameterNames().get(i), value);
                }
            }
        }

        return action;
    }

    /**
     * Joins following lines that start with com, each with its flag removed and no separator
     * added, stopping at the first other line or end of file; returns empty if none follow.
     */
    private String readComments(char com) throws IOException, ParserException {
        String comment = "";
        String line;

        while ((line = peekLine()) != null && line.charAt(0) == com) {
            if (line.charAt(0) == com) {
                comment = comment + raf.readLine().replaceFirst(String.valueOf(com), "");
            }
        }

        return comment;
    }

    /**
     * A crop spans several lines: the matched 'G' line is only a marker, the next line's text
     * after its first space is the crop name, and the line after that holds the code and id used
     * to look up the parameter layout.
     */
    private void parseCrop(String line) throws IOException, ServiceException, ParserException {
        Identity id = new Identity();
        String value = "";

        // Read the Crop description stored in the name
        if ((line = raf.readLine()) != null) {
            String[] parts = line.split(" ", 2);
            this.crop = new WEPSCrop(parts[1]);
        }

        // Continue reading the Crop ID
        if ((line = raf.readLine()) != null) {
            String[] parts = line.split(" ");

            id.setCode(parts[0]);
            id.setId(Integer.parseInt(parts[1]));

            // Retrieve format descriptors for reading this Action
            ManActionFormat actionFormat = ConfigParser.getInstance().getManFormat().getManActionFormat(id);

            // Read the Action format
            for (ParamFormatLine fline : actionFormat.getFormatLines()) {
                // Only consume the next line if it holds parameters ('+') or text ('T'/'t')
                if ((line = peekLine()) != null && (line.toUpperCase().charAt(0) == 'T' || line.charAt(0) == '+')) {
                    line = raf.readLine();

                    parts = line.split(" ");

                    // The description will be in the parameter names (may be empty)
                    for (int i = 0; i < fline.getParameterNames().size(); i++) {
                        switch (line.charAt(0)) {
                            case '+':
                                if (i < parts.length - 1) {
                                    value = parts[i + 1];

                                    // tgtyield is also stored as the crop's numeric yield; the
                                    // text still goes into the crop parameters below.
                                    if (fline.getParameterNames().get(i).equals("tgtyield")) {
                                        this.crop.setYield(Double.parseDouble(value));
                                    }
                                    if (fline.getParameterNames().get(i).equals("rflatmass")) {
                                        // rflatmass is multiplied by 8921.79 before being stored
                                        // on the operation, e.g. 0.5 becomes 4460.895.
                                        this.op.setResidueAmount(Double.parseDouble(value)*8921.79);
                                    }
                                } else {
                                    value = "";
                                }
                                break;
                            // Read text parameters
                            case 'T':
                            case 't':
                                // Remove the flag and take the rest as the value
                                value = line.replaceFirst(String.valueOf(line.charAt(0)), "");

                                // Text may continue on following lines starting with the same flag
                                value = value + readComments(line.charAt(0));
                                break;
                        }                        
                        this.crop.addParameter(fline.getParameterNames().get(i), value);
                    }
                }
            }
        }
    }

    /**
     * Saves the file offset, reads one line and seeks back, so callers can test the next line
     * without consuming it; returns null at end of file.
     */
    private String peekLine() throws IOException {
        long start = raf.getFilePointer();

        String line = raf.readLine();

        raf.seek(start);
        return line;
    }

    public int getRotationYears() throws ParserException {
        // Allowed only while the latest readNext returned START; every getter below applies the
        // same rule for its own kind.
        if (currentType != ParseTypes.START) {
            throw new ParserException("Cannot get rotation years from type: " + currentType.toString());
        }

        return rotationYears;
    }

    public LocalDate getDate() throws ParserException {
        if (currentType != ParseTypes.DATE) {
            throw new ParserException("Cannot get date from type: " + currentType.toString());
        }

        return date;
    }

    /**
     * After an OPERATION record the action field also holds this operation's first action, but
     * getAction still throws because the kind is OPERATION.
     */
    public WEPSOperation getOperation() throws ParserException {
        if (currentType != ParseTypes.OPERATION) {
            throw new ParserException("Cannot get operation from type: " + currentType.toString());
        }

        return op;
    }

    /**
     * The crop is replaced by each crop record, so a caller that keeps crops must take this one
     * before calling readNext again.
     */
    public WEPSCrop getCrop() throws ParserException {
        if (currentType != ParseTypes.CROP) {
            throw new ParserException("Cannot get crop from type: " + currentType.toString());
        }

        return crop;
    }

    public WEPSAction getAction() throws ParserException {
        if (currentType != ParseTypes.ACTION) {
            throw new ParserException("Cannot get action from type: " + currentType.toString());
        }

        return action;
    }
}
