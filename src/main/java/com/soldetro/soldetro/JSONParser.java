/*
 * Builds a request URL from a base URL and parameters, reads the whole answer as UTF-8 and parses
 * it into one JSON object. Network and status errors come out as IOException, and an answer that
 * is not a JSON object comes out as JSONException.
 */
package com.soldetro.soldetro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the games feed and parses its answer. The system property feed.host, when set (for
 * example http://127.0.0.1:8080), replaces the URL's scheme and host.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params)
            throws IOException, JSONException {
        String feedHost = System.getProperty("feed.host");
        if (feedHost != null) {
            // getFile keeps the path and query, so a base whose path is /app/data/games.php?day=0
            // keeps exactly that after the feed host.
            url = feedHost + new URL(url).getFile();
        }
        StringBuilder query = new StringBuilder(url);
        // A base URL that already has a query gets '&' before the first parameter, so ?day=0 plus
        // password gives ?day=0&password=…; parameters follow HashMap order and always go in the
        // query string, whatever the method.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
        connection.setRequestMethod(method);
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n' because readLine drops their ends.
                answer.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(answer.toString());
        } finally {
            connection.disconnect();
        }
    }
}
