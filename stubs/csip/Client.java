/*
 * Stand-in for the csip framework's Client, which the library imports; the framework is not served
 * by any package registry here. It POSTs a JSON request over HTTP and parses the JSON answer.
 */
package csip;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class Client {

    public JSONObject doPOST(String url, JSONObject request) throws IOException, InterruptedException, JSONException {
        HttpRequest post = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(request.toString()))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("POST " + url + " answered HTTP " + response.statusCode());
        }
        return new JSONObject(response.body());
    }
}
