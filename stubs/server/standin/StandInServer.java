package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the servers the app calls and that cannot be reached from here: the four weather
 * sources (WeatherRoutes) and the add-on pack and promo feeds (FeedRoutes). It listens on
 * 127.0.0.1 at a free port; tests point the app's base-URL settings at {@link #baseUrl()}.
 * Every answer is computed from the request; an unknown path answers 404.
 */
public class StandInServer implements AutoCloseable {

    /** Answers one request: returns the body, or null for 404. */
    public interface Route {
        Response answer(URI uri, Map<String, String> query) throws IOException;
    }

    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response xml(String xml) {
            return new Response(200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server that answers the weather and feed requests. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        WeatherRoutes.register(s);
        FeedRoutes.register(s);
        s.server.start();
        return s;
    }

    /** Routes requests whose path starts with the prefix; the longest matching prefix wins. */
    public void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Route best = null;
        int bestLength = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (uri.getPath().startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                best = e.getValue();
                bestLength = e.getKey().length();
            }
        }
        Response response;
        try {
            response = best == null ? null : best.answer(uri, query(uri));
        } catch (RuntimeException e) {
            response = Response.status(500);
        }
        if (response == null) {
            response = Response.status(404);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
