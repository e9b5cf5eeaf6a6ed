/*
 * A plain stand-in for the game's ranking server, not the real one: it listens on 127.0.0.1 at the
 * given port, takes each POSTed PushMsg, reads Mobile and Game_Value, and answers with the rank of
 * that value among all the values it has received since it started (1 for the highest), as a plain
 * body. Run: java stubs/RankServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RankServer {
    private static final List<Integer> values = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String msg = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String mobile = element(msg, "Mobile");
            int value = Integer.parseInt(element(msg, "Game_Value").trim());
            int rank = 1;
            synchronized (values) {
                values.add(value);
                for (int v : values) if (v > value) rank++;
            }
            System.out.println("received Mobile=" + mobile + " Game_Value=" + value + " rank=" + rank);
            byte[] body = Integer.toString(rank).getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }

    private static String element(String msg, String name) {
        int start = msg.indexOf("<" + name + ">") + name.length() + 2;
        return msg.substring(start, msg.indexOf("</" + name + ">", start));
    }
}
