package utils;

/**
 * Raised when a management can not be translated.
 */
public class TranslatorException extends Exception {

    public TranslatorException(String message) {
        super(message);
    }

    public TranslatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
