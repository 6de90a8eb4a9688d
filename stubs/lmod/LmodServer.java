/*
 * Stand-in for the three LMOD web services (operations, crops, residues) that the library POSTs
 * to. A small HTTP server on localhost that looks records up in its own data files: a record is
 * <data>/<service>/<id>.xml, the parameter set itself, and its name is the one the XML gives in
 * <operationname> or <cropname>.
 */
package lmod;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class LmodServer {

    private static final Pattern RECORD_NAME = Pattern.compile("<(?:operationname|cropname)>([^<]*)<");
    private final HttpServer server;

    /**
     * Serves /operations, /crops and /residues on the loopback address; port 0 takes a free port.
     */
    public LmodServer(int port, Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/operations", exchange -> answer(exchange, dataDir.resolve("operations"), "operations", "wepsOpParamSet"));
        server.createContext("/crops", exchange -> answer(exchange, dataDir.resolve("crops"), "crops", "wepsCropParamSet"));
        server.createContext("/residues", exchange -> answer(exchange, dataDir.resolve("residues"), "residues", "wepsResParamSet"));
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Path dir, String listKey, String paramSetKey) throws IOException {
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = lookUp(request, dir, listKey, paramSetKey).toString();
        } catch (Exception ex) {
            answer = "{\"metainfo\":{\"status\":\"Failed\",\"error\":" + JSONObject.quote(String.valueOf(ex)) + "}}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Finds the records whose id, or name when the last parameter is "name", is among the
     * requested keys; a key with no record is left out. The parameter sets are included unless
     * native_formats is FALSE.
     */
    private static JSONObject lookUp(JSONObject request, Path dir, String listKey, String paramSetKey) throws JSONException, IOException {
        JSONArray params = request.getJSONArray("parameter");
        boolean nativeFormats = true;
        for (int i = 0; i < params.length(); i++) {
            if (params.getJSONObject(i).getString("name").equals("native_formats")) {
                nativeFormats = !params.getJSONObject(i).getString("value").equalsIgnoreCase("FALSE");
            }
        }
        JSONObject keyParam = params.getJSONObject(params.length() - 1);
        String by = keyParam.getString("name");
        if (!by.equals("id") && !by.equals("name")) {
            throw new JSONException("the last parameter must be id or name, not " + by);
        }
        Set<String> keys = new HashSet<>();
        JSONArray values = keyParam.getJSONArray("value");
        for (int i = 0; i < values.length(); i++) {
            keys.add(values.getString(i));
        }

        JSONArray records = new JSONArray();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.xml")) {
            for (Path file : files) {
                String xml = Files.readString(file);
                String id = file.getFileName().toString().replaceFirst("\\.xml$", "");
                Matcher name = RECORD_NAME.matcher(xml);
                if (!name.find()) {
                    throw new IOException(file + " names no record");
                }
                if (keys.contains(by.equals("id") ? id : name.group(1))) {
                    JSONObject record = new JSONObject();
                    record.put("id", id);
                    record.put("name", name.group(1));
                    if (nativeFormats) {
                        record.put(paramSetKey, xml);
                    }
                    records.put(record);
                }
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("metainfo", new JSONObject().put("status", "Finished"));
        answer.put("result", new JSONArray().put(new JSONObject().put("value", new JSONObject().put(listKey, records))));
        return answer;
    }

    /**
     * Arguments: the port (default 8085) and the data folder (default stubs/lmod/data).
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/lmod/data");
        LmodServer server = new LmodServer(port, dataDir);
        System.out.println("LMOD stand-in serving " + server.getUrl() + "/operations, /crops and /residues from " + dataDir.toAbsolutePath());
        Thread.currentThread().join();
    }
}
