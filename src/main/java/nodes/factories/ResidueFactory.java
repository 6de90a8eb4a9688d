package nodes.factories;

import nodes.Residue;
import nodes.WEPSResidue;

import translators.Translator;

public class ResidueFactory {

    /**
     * Creates a residue object of the executing model type
     *
     * @param type of model to be executed
     * @return residue object of the model type specified
     */
    public static Residue createResidue(Translator.FORMAT type) {
        Residue res = null;
        // Only WEPS builds a residue; KEY and WEPP return null, and a null type throws
        // NullPointerException.
        switch (type) {
            case WEPS:
                res = new WEPSResidue();
                break;
        }
        return res;
    }
}
