package nodes.factories;

import nodes.Management;
import nodes.WEPSManagement;

import translators.Translator;

import utils.Urls;

public class ManagementFactory {
    
    /**
     * Creates management object from the format type specified.
     * 
     * @param type format to build a management object
     * @param urls object for common endpoints
     * @return a management object of the format type, or null if unsupported
     */
    public static Management createManagement(Translator.FORMAT type, Urls urls) {
        Management man = null;
        
        // Only WEPS is built here; KEY and WEPP leave man null. A null type throws
        // NullPointerException at the switch.
        switch(type) {
            case WEPS:
                man = new WEPSManagement(urls);
                break;
        }
                
        return man;
    }
}
