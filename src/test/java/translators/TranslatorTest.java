/*
 * Tests Translator against an LmodServer on localhost that serves operation, crop and residue
 * records from stubs/lmod/data; one server and one Translator are shared by every test, started
 * before all and stopped after all. Rotations come from example/rotation.json or are built from
 * JSON snippets by rotation and event. The tests cover translation to WEPS objects, .man files and
 * text, translation back to rotation JSON, fuel sums, and the TranslatorException messages for
 * unknown or mismatched records, a failing service and out-of-order events.
 */
package translators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lmod.LmodServer;

import nodes.Event;
import nodes.WEPSAction;
import nodes.WEPSCrop;
import nodes.WEPSManagement;
import nodes.WEPSOperation;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.TranslatorException;
import utils.Urls;

import writers.ROTWriter;

class TranslatorTest {

    /**
     * The basedir property lets the data and example paths resolve when tests run from another
     * working folder; without it they resolve against the current one.
     */
    static final Path BASE = Path.of(System.getProperty("basedir", "."));
    static LmodServer lmod;
    static Translator translator;
    /**
     * JUnit gives each test its own temporary folder, so tests writing rotation.man there do not
     * clash.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startLmod() throws Exception {
        // Port 0 takes a free port; getUrl then reports the one actually bound.
        lmod = new LmodServer(0, BASE.resolve("stubs/lmod/data"));
        translator = new Translator(urls(lmod));
    }

    @AfterAll
    static void stopLmod() {
        lmod.stop();
    }

    /**
     * Points all three service URLs at one server's base URL, so a test can aim a new Translator
     * at a different server.
     */
    static Urls urls(LmodServer server) {
        Urls urls = new Urls();
        urls.setOperations(server.getUrl() + "/operations");
        urls.setCrops(server.getUrl() + "/crops");
        urls.setResidue(server.getUrl() + "/residues");
        return urls;
    }

    static JSONObject sample() throws Exception {
        return new JSONObject(Files.readString(BASE.resolve("example/rotation.json")));
    }

    static JSONObject rotation(String... events) throws Exception {
        // Wraps the given event objects into a rotation of duration 1 with a single management;
        // each string must already be a complete JSON object.
        return new JSONObject("{\"duration\":1,\"managements\":[{\"events\":[" + String.join(",", events) + "]}]}");
    }

    /**
     * The object is left without its closing brace so callers can append fields such as crop,
     * yield or row_direction; every caller must add the final "}", e.g. event("2015-04-10", "1",
     * "Chisel plow") + "}".
     */
    static String event(String date, String opId, String opName) {
        return "{\"date\":\"" + date + "\",\"operation\":{\"id\":\"" + opId + "\",\"name\":\"" + opName + "\"}";
    }

    /** Whether this process holds the file open, read off /proc/self/fd. */
    static boolean isOpen(String file) throws Exception {
        // Relies on /proc/self/fd, which exists on Linux; a descriptor whose link can not be read
        // counts as not matching.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(Path.of(file).toAbsolutePath());
                } catch (Exception ex) {
                    return false;
                }
            });
        }
    }

    @Test
    void translateToWEPSRotatesEventsAndFillsThem() throws Exception {
        // Although duration is 1, the events span two rotation years; they are expected relabeled
        // into years 1 and 2 and sorted, the 2015 planting landing after the 2017 harvest in year
        // 2.
        WEPSManagement man = translator.translateToWEPS(rotation(
                event("2015-04-01", "2", "Planter") + ",\"crop\":{\"id\":\"1\",\"name\":\"Corn\"},\"yield\":150}",
                event("2016-05-01", "1", "Chisel plow") + ",\"row_direction\":45}",
                event("2017-03-01", "3", "Harvest") + "}"));

        assertEquals(2, man.getRotationYears());
        List<Event> events = man.getManagementData();
        assertEquals("[0001-05-01 Chisel plow, 0002-03-01 Harvest, 0002-04-01 Planter]",
                events.stream().map(e -> e.getDate() + " " + e.getOperation().getName()).collect(Collectors.toList()).toString());
        assertEquals("45", ((WEPSOperation) events.get(0).getOperation()).getActions().get(0).getParameter("odirect"));
        List<WEPSAction> planting = ((WEPSOperation) events.get(2).getOperation()).getActions();
        // One planting event expands into four actions in this order; G 1 carries the crop name,
        // while the crop record gets cropclass from LMOD and the yield 150 as tgtyield "150.0".
        assertEquals("[O 1, P 31, G 1, G 2]", planting.stream().map(WEPSAction::getIdentity).collect(Collectors.toList()).toString());
        assertEquals("Corn", planting.get(2).getParameter("gcropname"));
        WEPSCrop corn = (WEPSCrop) events.get(2).getCrop();
        assertEquals("1", corn.getParameter("cropclass"));
        assertEquals("150.0", corn.getParameter("tgtyield"));
    }

    @Test
    void translateToWEPSWritesTheManFile() throws Exception {
        String manFile = dir.resolve("rotation.man").toString();
        translator.translateToWEPS(sample(), manFile);

        List<String> lines = Files.readAllLines(Path.of(manFile));
        // Index 2 is left unchecked. Each event block opens with a separator line, then its D date
        // line, then O, P and G lines each followed by a + line of values.
        assertEquals(List.of("Version: 1.7", "*START 2"), lines.subList(0, 2));
        assertEquals(List.of("#------------", "D 10/04/01", "O 1 Chisel plow", "+ 20 90", "P 1 tillage", "+ 0.15", "#------------",
                "D 01/05/01", "O 1 Planter", "+ 10 0", "P 31 plant", "+ 0.76", "G 1 crop", "+ Corn", "G 2 crop parameters"),
                lines.subList(3, 18));
        assertTrue(lines.contains("+ Straw"));
        assertEquals(List.of("#------------", "*END", "*EOF"), lines.subList(lines.size() - 3, lines.size()));
        assertTrue(lines.stream().noneMatch(String::isEmpty));
        // The written file must also be closed, as seen through isOpen.
        assertTrue(!isOpen(manFile));
    }

    @Test
    void translateToWEPSStringGivesTheManText() throws Exception {
        String manFile = dir.resolve("rotation.man").toString();
        translator.translateToWEPS(sample(), manFile);

        String sampleText = Files.readString(Path.of(manFile));
        // The text form must match the written file exactly, header and trailer included.
        assertEquals(sampleText, translator.translateToWEPSString(sample()));

        // calls at once each get the text of their own rotation
        JSONObject plow = rotation(event("2015-04-10", "1", "Chisel plow") + "}");
        String plowText = translator.translateToWEPSString(plow);
        List<Callable<String>> calls = new ArrayList<>();
        // Fifty calls alternate between the two rotations; invokeAll returns futures in list
        // order, so even indexes expect the sample text and odd ones the plow text, and with four
        // threads any state shared between concurrent calls would show as a mismatch.
        for (int i = 0; i < 25; i++) {
            calls.add(() -> translator.translateToWEPSString(sample()));
            calls.add(() -> translator.translateToWEPSString(plow));
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<String>> texts = pool.invokeAll(calls);
            for (int i = 0; i < texts.size(); i++) {
                assertEquals(i % 2 == 0 ? sampleText : plowText, texts.get(i).get());
            }
        } finally {
            // Stops the pool threads even when an assertion above fails.
            pool.shutdownNow();
        }
    }

    @Test
    void translateToLMODGivesTheRotationBack() throws Exception {
        String manFile = dir.resolve("rotation.man").toString();
        translator.translateToWEPS(sample(), manFile);

        // Reading the file through a separate WEPSManagement must also release it afterwards.
        new WEPSManagement(urls(lmod)).readManData(new File(manFile));
        assertTrue(!isOpen(manFile));
        JSONObject rot = translator.translateToLMOD(manFile);

        assertEquals(2, rot.getInt("duration"));
        JSONArray events = rot.getJSONArray("managements").getJSONObject(0).getJSONArray("events");
        // The round trip keeps all six events; calendar dates come back in the 2000s, and the
        // residue event carries a residue but no crop.
        assertEquals(6, events.length());
        JSONObject corn = events.getJSONObject(1);
        assertEquals("2001-05-01", corn.getString("date"));
        assertEquals("2 Planter", corn.getJSONObject("operation").getString("id") + " " + corn.getJSONObject("operation").getString("name"));
        assertEquals("1 Corn", corn.getJSONObject("crop").getString("id") + " " + corn.getJSONObject("crop").getString("name"));
        assertEquals(160, corn.getDouble("yield"));
        JSONObject mulch = events.getJSONObject(3);
        assertEquals("1 Straw", mulch.getJSONObject("residue").getString("id") + " " + mulch.getJSONObject("residue").getString("name"));
        assertTrue(!mulch.has("crop"));
        assertEquals(2000, mulch.getDouble("res_added"), 0.01);
        assertEquals(55.5, events.getJSONObject(4).getDouble("yield"));
    }

    @Test
    void writeROTfileWritesTheRotationJSON() throws Exception {
        File rotFile = dir.resolve("rotation.json").toFile();
        // The one-argument translateToWEPS gives the management without a file; unlike
        // translateToLMOD's 2001-05-01, the JSON written here keeps rotation-year dates such as
        // 0002-04-20.
        new ROTWriter().writeROTfile(translator.translateToWEPS(sample()), rotFile.getPath());

        JSONObject rot = new JSONObject(Files.readString(rotFile.toPath(), StandardCharsets.UTF_8));
        JSONArray events = rot.getJSONArray("managements").getJSONObject(0).getJSONArray("events");
        assertEquals(2, rot.getInt("duration"));
        assertEquals(6, events.length());
        assertEquals("0002-04-20", events.getJSONObject(4).getString("date"));
        assertEquals("Wheat", events.getJSONObject(4).getJSONObject("crop").getString("name"));
        assertEquals(2000, events.getJSONObject(3).getDouble("res_added"));
    }

    @Test
    void fuelUsageIsSummedPerCropInterval() throws Exception {
        WEPSManagement man = translator.translateToWEPS(sample());

        // Intervals end at each planting (P 31); the final harvest joins the first interval.
        List<Double> fuel = man.calculateFuelUsage();
        assertEquals(2, fuel.size());
        // Worked numbers: the first interval sums 20 + 10 + 30 = 60, giving 6.41442; the second 30
        // + 5 + 10 = 45, giving 4.810815; the total 105 gives 11.225235, the sum of both.
        assertEquals((20 + 10 + 30) * 0.106907, fuel.get(0), 1e-9);
        assertEquals((30 + 5 + 10) * 0.106907, fuel.get(1), 1e-9);
        assertEquals(105 * 0.106907, man.calculateTotalFuelUsage(), 1e-9);
    }

    @Test
    void recordsMissingFromLMODFailTheTranslation() throws Exception {
        String plow = event("2015-04-10", "1", "Chisel plow");
        // Id 99 and the crop and residue id 9 have no data file, so the server leaves them out of
        // its answer; operations are named by id and name in the message, crops and residues by
        // name alone.
        assertTrue(assertThrows(TranslatorException.class, () -> translator.translateToWEPS(rotation(event("2015-04-10", "99", "Disk") + "}")))
                .getMessage().contains("Operation: 99 Disk is not in LMOD"));
        assertTrue(assertThrows(TranslatorException.class, () -> translator.translateToWEPS(rotation(plow + ",\"crop\":{\"id\":\"9\",\"name\":\"Rye\"}}")))
                .getMessage().contains("Crop: Rye is not in LMOD"));
        assertTrue(assertThrows(TranslatorException.class, () -> translator.translateToWEPS(rotation(plow + ",\"residue\":{\"id\":\"9\",\"name\":\"Hay\"}}")))
                .getMessage().contains("Residue: Hay is not in LMOD"));
    }

    @Test
    void namesThatDoNotMatchTheLMODDataFailTheTranslation() throws Exception {
        String plow = event("2015-04-10", "1", "Chisel plow");
        // Id 1 exists in each service but under other names, such as Chisel plow for the operation
        // and Corn for the crop, so the given names fail to match.
        assertTrue(assertThrows(TranslatorException.class, () -> translator.translateToWEPS(rotation(event("2015-04-10", "1", "Planter") + "}")))
                .getMessage().contains("Operation: Planter does not match"));
        assertTrue(assertThrows(TranslatorException.class, () -> translator.translateToWEPS(rotation(plow + ",\"crop\":{\"id\":\"1\",\"name\":\"Wheat\"}}")))
                .getMessage().contains("Crop: Wheat does not match"));
        assertTrue(assertThrows(TranslatorException.class, () -> translator.translateToWEPS(rotation(plow + ",\"residue\":{\"id\":\"1\",\"name\":\"Hay\"}}")))
                .getMessage().contains("Residue: Hay does not match"));
    }

    @Test
    void aFailedServiceFailsTheTranslation() throws Exception {
        // The empty temporary folder has no operations subfolder, so the server's lookup throws
        // and it answers with status Failed, which the translator reports as an op service error.
        LmodServer empty = new LmodServer(0, dir);
        try {
            TranslatorException ex = assertThrows(TranslatorException.class,
                    () -> new Translator(urls(empty)).translateToWEPS(rotation(event("2015-04-10", "1", "Chisel plow") + "}")));
            assertTrue(ex.getMessage().contains("op service error"));
        } finally {
            empty.stop();
        }
    }

    @Test
    void eventsOutOfOrderFailTheTranslation() throws Exception {
        // The second event, at position 1, is a month earlier than the first in the same year.
        TranslatorException ex = assertThrows(TranslatorException.class, () -> translator.translateToWEPS(rotation(
                event("2015-05-01", "1", "Chisel plow") + "}", event("2015-04-01", "3", "Harvest") + "}")));
        assertTrue(ex.getMessage().contains("out of order at position 1"));
    }
}
