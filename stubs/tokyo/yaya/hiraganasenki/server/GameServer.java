// Stand-in for the game's server: keeps the registered runs in memory and answers the app from them.
package tokyo.yaya.hiraganasenki.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** POST /entry stores a player's run, GET or POST /opponent gives another player's run, /entry and /result answer the standing. */
public class GameServer {
    /** A registered run (a BattleData string), its time in ms and how often others fought it. */
    static class Run {
        String data;
        long time;
        int point;
    }

    final Map<String, Run> runs = new LinkedHashMap<>();
    final HttpServer http;

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::answer);
    }

    public GameServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
    }

    void answer(HttpExchange ex) throws IOException {
        // The query and the raw body are split on & and the first =, with no percent-decoding.
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String kv : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
        }
        String uuid = p.get("uuid"), out = "";
        switch (ex.getRequestURI().getPath()) {
            case "/entry":
                Run run = runs.computeIfAbsent(uuid, k -> new Run());
                run.data = p.get("data");
                run.time = Long.parseLong(p.get("time"));
                // falls through: an entry is answered with the standing, as a result is
            case "/result":
                out = standing(uuid);
                break;
            case "/opponent":
                List<String> others = new ArrayList<>(runs.keySet());
                others.remove(uuid);
                if (!others.isEmpty()) {
                    Run other = runs.get(others.get((int) (Math.random() * others.size())));
                    other.point++;
                    out = other.data;
                }
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(out.isEmpty() ? 404 : 200, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** max runs, soul of them no faster than this player's (so the rank is max-soul+1), and the times others fought it. */
    String standing(String uuid) {
        Run own = runs.get(uuid);
        int soul = 0;
        for (Run r : runs.values()) if (own != null && r.time >= own.time) soul++;
        return "{\"max\":" + runs.size() + ",\"soul\":" + soul + ",\"point\":" + (own == null ? 0 : own.point) + ",\"offset\":0}";
    }
}
