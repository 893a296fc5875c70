/*
 * Stand-in for the servers of the in-game community's offline cache (com.tencent.slugsdk.webview): the
 * config server, the file server the config lists and the error-report endpoint. GET answers the bytes
 * put under that path (404 if none); POST records its body as a report. Every request is recorded.
 * main(port [dir]) serves the files of dir by their relative paths.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class X5CacheServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** "METHOD /path?query" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Bodies of the POSTed reports, in order. */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public X5CacheServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, byte[] body) {
        files.put(path, body);
    }

    public void put(String path, String body) {
        put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void remove(String path) {
        files.remove(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        byte[] body;
        int code;
        if ("POST".equals(ex.getRequestMethod())) {
            reports.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            body = new byte[0];
            code = 200;
        } else {
            body = files.get(path);
            code = body == null ? 404 : 200;
            if (body == null) {
                body = new byte[0];
            }
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        X5CacheServer s = new X5CacheServer(Integer.parseInt(args[0]));
        if (args.length > 1) {
            Path root = new File(args[1]).toPath();
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    s.put("/" + root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
                }
            }
        }
        System.out.println("X5 cache server on " + s.url("/"));
    }
}
