/*
 * Checks that WEPSOperation equality and hashing follow the ID set by setID alone: two operations
 * with different names but ID "1" are equal and collapse into one HashSet entry.
 */
package nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class OperationTest {

    @Test
    void operationsWithOneIdAreOneKeyWhateverTheirNames() {
        WEPSOperation plow = new WEPSOperation("Chisel plow");
        plow.setID("1");
        WEPSOperation renamed = new WEPSOperation("Chisel plow, twisted points");
        renamed.setID("1");

        assertEquals(plow, renamed);
        assertEquals(1, new HashSet<>(List.of(plow, renamed)).size());
    }
}
