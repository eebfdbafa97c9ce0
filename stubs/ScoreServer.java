// ScoreServer — a stand-in for the game's score server (leaderboard and invites), to run the
// game and its tests on this machine. It keeps the best score of each install (vc), named by
// its uid, and ranks them; it accepts an invite to a phone number. Every answer is computed
// from what was sent, in the formats HttpRequestTask reads.
//
// Run: java stubs/ScoreServer.java [port]     (port 8765 unless given)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    static final Map<String, String> names = new HashMap<>(); // vc -> uid
    static final Map<String, Integer> best = new HashMap<>(); // vc -> best score

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/leaderboard", exchange -> answer(exchange, leaderboard(form(exchange))));
        server.createContext("/invite", exchange -> answer(exchange, invite(form(exchange))));
        server.start();
        System.out.println("score server on port " + port);
    }

    // the POST body's fields, as the game sends them: name=value pairs joined by '&'
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return fields;
    }

    // 1|name|score|... best first, total + 1 rows at most; 0|message for a request it can't use
    static synchronized String leaderboard(Map<String, String> fields) {
        String vc = fields.get("vc");
        int score;
        int total;
        try {
            score = Integer.parseInt(fields.get("sc"));
            total = Integer.parseInt(fields.get("total"));
        } catch (NumberFormatException e) {
            return "0|Score not accepted";
        }
        if (vc == null || vc.isEmpty()) {
            return "0|Unknown install";
        }
        names.put(vc, fields.get("uid"));
        best.merge(vc, score, Math::max);
        List<String> ranked = new ArrayList<>(best.keySet());
        ranked.sort((a, b) -> best.get(b) - best.get(a));
        StringBuilder answer = new StringBuilder("1");
        for (int i = 0; i < ranked.size() && i <= total; i++) {
            answer.append('|').append(names.get(ranked.get(i))).append('|').append(best.get(ranked.get(i)));
        }
        return answer.toString();
    }

    // 1 when the friend's number is a phone number (digits, an optional leading +), else 0
    static String invite(Map<String, String> fields) {
        String number = fields.get("fhp");
        return number != null && number.matches("\\+?[0-9]+") ? "1" : "0";
    }

    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
