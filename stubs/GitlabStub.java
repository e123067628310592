/*
 * Stand-in for GitLab's REST API v4, not GitLab itself: serves GET /api/v4/projects/{id}/issues on
 * 127.0.0.1 from DATA_DIR/<project id>/, one file per issue holding its JSON, paged as GitLab pages.
 * Start: java stubs/GitlabStub.java DATA_DIR PORT; the token it expects comes from
 * GITLAB_ACCESS_TOKEN (without one, any request passes).
 */
package stubs;

import java.io.IOException;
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
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * GitLab REST API stand-in.
 */
public class GitlabStub {

    private static final String PREFIX = "/api/v4/projects/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]),
                System.getenv("GITLAB_ACCESS_TOKEN"));
        System.out.println("GitLab stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api/v4");
    }

    /**
     * starts the server on loopback; port 0 takes a free port, a null token lets every request pass.
     */
    public static HttpServer start(Path dataDir, int port, String token) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Any HTTP method under the prefix is answered as an issue list, whereas in GitLab a POST
        // to this path creates an issue.
        server.createContext(PREFIX, exchange -> {
            try {
                serve(exchange, dataDir, token);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path dataDir, String token) throws IOException {
        if (token != null && !token.equals(exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"))) {
            exchange.sendResponseHeaders(401, -1);
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        Path project = dataDir.resolve(URLDecoder.decode(
                path.substring(PREFIX.length()).replaceFirst("/issues$", ""), "UTF-8"));
        if (!path.matches(PREFIX + "[^/]+/issues") || !Files.isDirectory(project)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        List<Path> files;
        try (Stream<Path> list = Files.list(project)) {
            // Issues come sorted by file name, so "10.json" precedes "2.json"; GitLab by default
            // orders issues by creation date, newest first.
            files = list.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        int perPage = Math.min(100, Integer.parseInt(query.getOrDefault("per_page", "20")));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int from = Math.min(files.size(), (page - 1) * perPage);
        int to = Math.min(files.size(), from + perPage);
        StringJoiner body = new StringJoiner(",", "[", "]");
        for (Path file : files.subList(from, to)) {
            body.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", "application/json");
        headers.set("X-Page", String.valueOf(page));
        headers.set("X-Per-Page", String.valueOf(perPage));
        headers.set("X-Total", String.valueOf(files.size()));
        headers.set("X-Next-Page", to < files.size() ? String.valueOf(page + 1) : "");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
