package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A plain stand-in for the ad server, which is not this project's: it serves a folder.
 * GET /config answers config.json; GET /ad?posId=ID answers ads/ID.json, or a JSON with code 404
 * when there is none; GET /files/NAME answers that file. Every other request (reports, tracking
 * URLs) gets 200 and one printed line: method, path with query, and body.
 * Run: java stubs/adserver/StandInAdServer.java PORT FOLDER
 */
public class StandInAdServer implements HttpHandler {
    private final HttpServer server;
    private final Path folder;
    /** The printed lines, for a test that runs the server in-process. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    public StandInAdServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Path file = null;
        if (path.equals("/config")) {
            file = folder.resolve("config.json");
        } else if (path.equals("/ad")) {
            String posId = query != null && query.startsWith("posId=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
            file = folder.resolve("ads").resolve(posId + ".json");
            if (posId.contains("/") || !Files.isRegularFile(file)) {
                reply(exchange, 200, "{\"code\":404,\"msg\":\"no ad for " + posId + "\"}");
                return;
            }
        } else if (path.startsWith("/files/")) {
            file = folder.resolve("files").resolve(path.substring(7)).normalize();
        }
        if (file != null) {
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                reply(exchange, 200, Files.readAllBytes(file));
            } else {
                reply(exchange, 404, "not found");
            }
            return;
        }
        String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(line.trim());
        received.add(line.trim());
        reply(exchange, 200, "");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        StandInAdServer server = new StandInAdServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("stand-in ad server on http://127.0.0.1:" + server.getPort() + " serving " + server.folder);
    }
}
