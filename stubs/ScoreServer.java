/*
 * Stand-in for the studio's score server (http://www.studio.example/scores/Game2048.php), which
 * cannot be had here. It keeps the best score of each UUID with that player's latest name, in
 * memory while it runs, and answers each request with the table the game parses: 30 "score|name|"
 * pairs, best first (empty "||" pairs where fewer players exist), then the requester's rank and "|".
 * The game reaches it as its HTTP proxy: java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run: java stubs/ScoreServer.java [port, default 8088]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer
{
    private static final Map<String, Integer> bestScores = new HashMap<>();
    private static final Map<String, String> names = new HashMap<>();

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scores/Game2048.php", ScoreServer::answer);
        server.start();
        System.out.println("score server stand-in on port " + port);
    }

    private static synchronized void answer(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        for (final String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        final String uuid = query.getOrDefault("uuid", "");
        int score;
        try {
            score = Integer.parseInt(query.getOrDefault("score", ""));
        }
        catch (NumberFormatException e) {
            score = 0;
        }
        bestScores.merge(uuid, score, Math::max);
        names.put(uuid, query.getOrDefault("name", "").replace('|', ' '));

        final List<String> ranking = new ArrayList<>(bestScores.keySet());
        ranking.sort((a, b) -> bestScores.get(b) - bestScores.get(a));
        final StringBuilder table = new StringBuilder();
        for (int i = 0; i < 30; ++i) {
            if (i < ranking.size()) {
                table.append(bestScores.get(ranking.get(i))).append('|').append(names.get(ranking.get(i))).append('|');
            }
            else {
                table.append("||");
            }
        }
        table.append(ranking.indexOf(uuid) + 1).append('|');

        final byte[] body = table.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
