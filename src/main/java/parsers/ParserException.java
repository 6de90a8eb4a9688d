package parsers;

/**
 * Raised when a WEPS management file can not be read.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
