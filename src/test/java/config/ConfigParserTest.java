/*
 * Tests ConfigParser.getInstance: repeated calls return one cached instance whose man format and
 * operation definitions can be queried, and a failed load caches nothing, so the next call loads
 * again.
 */
package config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.nodes.Identity;

import csip.ServiceException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigParserTest {

    @Test
    void loadsTheConfigurationsOnce() throws Exception {
        ConfigParser config = ConfigParser.getInstance();

        assertSame(config, ConfigParser.getInstance());
        assertEquals("G 1", config.getManFormat().getCropIdentity().toString());
        assertEquals("G 2", config.getManFormat().getYieldFormat().getIdentity().toString());
        assertEquals("plant", config.getOpDefn().getActionFormat(new Identity("P", 31)).getActionName());
        // Loading is expected to leave crop_defn.xml as a file in the folder named by
        // csip.data.dir.
        assertTrue(new File(System.getProperty("csip.data.dir"), "crop_defn.xml").isFile());
    }

    @Test
    void aFailedLoadIsAServiceExceptionAndALaterCallLoadsAgain(@TempDir Path dir) throws Exception {
        // Clearing the private static self field by reflection forces the next getInstance to load
        // afresh, whatever earlier tests cached.
        Field self = ConfigParser.class.getDeclaredField("self");
        self.setAccessible(true);
        self.set(null, null);
        String dataDir = System.getProperty("csip.data.dir");
        // a file where the data folder should be: operation_defn.xml can not be written
        System.setProperty("csip.data.dir", Files.createFile(dir.resolve("file")).toString());
        try {
            ServiceException ex = assertThrows(ServiceException.class, ConfigParser::getInstance);
            assertEquals("Translator configurations failed to load", ex.getMessage());
        } finally {
            // Restored in finally so later loads and other tests see the real data folder even
            // when the assertion fails.
            System.setProperty("csip.data.dir", dataDir);
        }
        assertEquals("crop", ConfigParser.getInstance().getOpDefn().getActionFormat(new Identity("G", 1)).getActionName());

        // a resource missing from the classpath fails with a runtime exception, and leaves no
        // half-loaded instance behind
        self.set(null, null);
        // Path.of on the resource URI works only while the resources sit in a directory on disk;
        // moving the DTD out makes it unreachable on the classpath.
        Path dtd = Path.of(ConfigParser.class.getResource("data/man_fileformat.dtd").toURI());
        Path moved = Files.move(dtd, dir.resolve("man_fileformat.dtd"));
        try {
            assertThrows(RuntimeException.class, ConfigParser::getInstance);
        } finally {
            // Moved back in finally, otherwise later loads in the same run would find the resource
            // missing.
            Files.move(moved, dtd);
        }
        assertEquals("G 1", ConfigParser.getInstance().getManFormat().getCropIdentity().toString());
    }
}
