/*
 * Starts one HTTP server on a free loopback port the first time url is called, then keeps
 * returning addresses on it. Each request path maps to a file under stubs/site, and unknown or
 * escaping paths get a 404 "Not found".
 */
package com.belbefen.video.recap;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves stubs/site on loopback for GET and POST, with @BASE@ in its pages replaced by its own
 * address; the tests and the start read the websites' sample pages from it.
 */
public final class SampleSite {
    /**
     * Stays null until the server is up, so it also marks whether one has started; synchronized
     * url guards both checks.
     */
    private static String base;

    public static synchronized String url(String path) throws IOException {
        if (base == null) {
            // Port 0 lets the system choose a free port, which is read back to build base.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", exchange -> {
                // The request body is read and dropped, so GET and POST are answered the same way.
                exchange.getRequestBody().readAllBytes();
                Path file = Paths.get("stubs/site", exchange.getRequestURI().getPath()).normalize();
                byte[] body = "Not found".getBytes(StandardCharsets.UTF_8);
                int status = 404;
                // The path is normalized before this check, so a path that climbs out of the
                // folder fails it. For example, "/../x.html" becomes "stubs/x.html" and gets a
                // 404.
                if (file.startsWith("stubs/site") && Files.isRegularFile(file)) {
                    status = 200;
                    body = Files.readAllBytes(file);
                    if (file.toString().endsWith(".html")) {
                        // Only .html files get @BASE@ replaced and a UTF-8 HTML content type;
                        // other files go out byte for byte.
                        body = new String(body, StandardCharsets.UTF_8).replace("@BASE@", base).getBytes(StandardCharsets.UTF_8);
                        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    }
                }
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return base + path;
    }
}
