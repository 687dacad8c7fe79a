/* Stand-in for the app's backend (not reachable here): a small HTTP server on 127.0.0.1 that tests set as
   the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the app's calls to park.example and
   api.park.example arrive here. It answers from a data folder and records every request:
   - a request for http://<host>/<path> is answered with the file dataDir/<host>/<path>, as is;
   - a request with a query is answered with dataDir/<host>/<path>.<name of its first query parameter>.json
     when that file exists (GetNewVersion.typeID.json, GetNewVersion.UpdateTypeID.json), else as above;
   - no such file: 404. Files ending in .json or without an extension go out as JSON, others as bytes. */
package com.torbelor.njmotecpark.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    /** One request: method, full URI (http://host/path?query), headers (names case-insensitive), body (UTF-8). */
    public static class Request {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String uri, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    private final File dataDir;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        String fullUri = uri.toString();
        if (host == null) {
            String hostHeader = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            host = hostHeader.split(":")[0];
            fullUri = "http://" + hostHeader + fullUri;
        }
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(exchange.getRequestHeaders());
        requests.add(new Request(exchange.getRequestMethod(), fullUri, headers, read(exchange.getRequestBody())));

        File file = new File(dataDir, host + uri.getPath());
        if (uri.getRawQuery() != null) {
            File byQuery = new File(file.getPath() + "." + uri.getRawQuery().split("[=&]")[0] + ".json");
            if (byQuery.isFile()) {
                file = byQuery;
            }
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        boolean json = file.getName().endsWith(".json") || !file.getName().contains(".");
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        Files.copy(file.toPath(), exchange.getResponseBody());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
