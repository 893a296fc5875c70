/*
 * Stand-in for the COS file store that the voice SDK's CosFileTransfer uploads to and downloads from. A
 * JDK HTTP server: a multipart POST to any path (fields op=upload, sha, biz_attr, and the file part
 * "filecontent") stores the file under that path when the request carries an Authorization and the sha
 * field is the SHA-1 of the bytes, answering {"code":0,"data":{"source_url":...}}; otherwise
 * {"code":-1,"message":...}. A GET of a stored path serves its bytes, anything else is 404.
 * main(port) starts it by hand; tests start it on 127.0.0.1 port 0.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CosStoreServer {
    public final HttpServer server;
    /** Stored files by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Requests seen, "METHOD path Authorization", in order. */
    public final List<String> requests = new ArrayList<>();

    public CosStoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CosStoreServer s = new CosStoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("COS store on " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + path + " " + auth);
        }
        byte[] body = readAll(ex.getRequestBody());
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] file = files.get(path);
            send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
        } else if ("POST".equals(ex.getRequestMethod())) {
            String json = upload(path, auth, ex.getRequestHeaders().getFirst("Content-Type"), body);
            send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 405, new byte[0]);
        }
    }

    private String upload(String path, String auth, String contentType, byte[] body) {
        if (auth == null || auth.isEmpty()) {
            return "{\"code\":-1,\"message\":\"no authorization\"}";
        }
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return "{\"code\":-1,\"message\":\"not multipart\"}";
        }
        Map<String, byte[]> parts = parts(body, ("--" + contentType.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1));
        byte[] file = parts.get("filecontent");
        byte[] sha = parts.get("sha");
        if (file == null || sha == null || !new String(sha, StandardCharsets.UTF_8).equalsIgnoreCase(sha1(file))) {
            return "{\"code\":-1,\"message\":\"sha mismatch\"}";
        }
        files.put(path, file);
        return "{\"code\":0,\"message\":\"SUCCESS\",\"data\":{\"source_url\":\"" + baseUrl() + path + "\"}}";
    }

    /** name -> content of each part of a multipart body. */
    private static Map<String, byte[]> parts(byte[] body, byte[] delimiter) {
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                int from = headEnd + 4;
                int to = next - 2; // the CRLF before the delimiter
                byte[] content = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
