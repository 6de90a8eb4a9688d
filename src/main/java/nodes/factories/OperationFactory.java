package nodes.factories;

import nodes.Operation;
import nodes.WEPSOperation;

import translators.Translator;

public class OperationFactory {

    /**
     * Creates an operation object of the executing model type
     *
     * @param type of model to be executed
     * @return operation object of the model type specified
     */
    public static Operation createOperation(Translator.FORMAT type) {
        Operation op = null;
        // Only WEPS builds an operation; KEY and WEPP return null, and a null type throws
        // NullPointerException.
        switch (type) {
            case WEPS:
                op = new WEPSOperation();
                break;
        }
        return op;
    }
}
