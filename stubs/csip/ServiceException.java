/*
 * Stand-in for the csip framework's ServiceException, which the library imports; the framework is
 * not served by any package registry here.
 */
package csip;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
