// Stand-in for the analytics collection server, which is not part of this project. It answers 200
// to each POST, prints each body it receives on its own line and keeps the bodies for a caller in
// the same process. Run it alone with `java stubs/Collector.java [port]` (default 8099).
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Collector {

    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public Collector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                bodies.add(body);
                System.out.println(body);
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new Collector(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
    }
}
