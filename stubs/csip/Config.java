/*
 * Stand-in for the csip framework's Config, which the library imports; the framework is not served
 * by any package registry here. Settings are read from the system properties.
 */
package csip;

public class Config {

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
