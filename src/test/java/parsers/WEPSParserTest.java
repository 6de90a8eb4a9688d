/*
 * Checks WEPSParser on a two-line .man file: readNext reports the START record, getRotationYears
 * reads its 2, and getDate, which belongs to another record type, fails with a ParserException
 * naming the current type.
 */
package parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WEPSParserTest {

    @Test
    void aGetterForAnotherRecordTypeThrows(@TempDir Path dir) throws Exception {
        Path man = Files.writeString(dir.resolve("x.man"), "Version: 1.7\n*START 2\n");
        WEPSParser parser = new WEPSParser(man.toString());

        assertEquals(ParseTypes.START, parser.readNext());
        assertEquals(2, parser.getRotationYears());
        assertEquals("Cannot get date from type: START", assertThrows(ParserException.class, parser::getDate).getMessage());
    }
}
