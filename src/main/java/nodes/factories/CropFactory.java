package nodes.factories;

import nodes.Crop;
import nodes.WEPSCrop;

import translators.Translator;

public class CropFactory {

    /**
     * Creates a crop object of the executing model type
     *
     * @param type of model to be executed
     * @return crop object of the model type specified
     */
    public static Crop createCrop(Translator.FORMAT type) {
        Crop crop = null;
        // Only WEPS builds a crop; KEY and WEPP return null, and a null type throws
        // NullPointerException.
        switch (type) {
            case WEPS:
                crop = new WEPSCrop();
                break;
        }

        return crop;
    }
}
