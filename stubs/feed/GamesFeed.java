/*
 * Stand-in for the games feed's server: a small HTTP server on the JDK's own server that answers
 * GET /app/data/games.php from a data file of games (games.tsv beside it: one game a line, fields
 * split by '|', named by the first line). day=N answers that day's games; type=1, 2 or 3 answers
 * today's live, not started or finished games. The password and get_url parameters are not checked.
 * Run: java stubs/feed/GamesFeed.java PORT [DATA_FILE]
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GamesFeed {

    private static final String[] STATES = {"", "live", "notstarted", "finished"};

    private final HttpServer server;
    private final List<String> lines;
    /** The path and query of each request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public GamesFeed(int port, Path data) throws IOException {
        lines = Files.readAllLines(data, StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/data/games.php", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String day = query.getOrDefault("day", "0");
        String state = null;
        if (query.containsKey("type")) {
            int type = Integer.parseInt(query.get("type"));
            state = type >= 1 && type <= 3 ? STATES[type] : "none";
        }

        String[] names = lines.get(0).split("\\|", -1);
        StringBuilder games = new StringBuilder();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\\|", -1);
            if (!values[0].equals(day) || state != null && !values[1].equals(state)) {
                continue;
            }
            games.append(games.length() == 0 ? "{" : ",{");
            for (int i = 2; i < Math.min(names.length, values.length); i++) {
                games.append(i == 2 ? "" : ",").append(quote(names[i])).append(':').append(quote(values[i]));
            }
            games.append('}');
        }
        String body = games.length() == 0
                ? "{\"success\":0,\"message\":\"No games found\"}"
                : "{\"success\":1,\"message\":\"Games found\",\"game\":[" + games + "]}";

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        GamesFeed feed = new GamesFeed(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/feed/games.tsv"));
        System.out.println("Games feed on http://127.0.0.1:" + feed.port() + "/app/data/games.php");
    }
}
