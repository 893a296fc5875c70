/*
 * Stand-in for the MDS analytics collector, the server behind MdsConstants.preUrl (MdsAgent.setBaseURL).
 * A JDK HTTP server that gunzips and keeps what it is sent on the /mds/* paths, answers
 * /mds/refreshConfiguration with the configuration it is given and /mds/getip/ip with the caller's address.
 * Replies to posts are URL-encoded, as the agent URL-decodes them. main(port) starts it by hand.
 */
package server.mds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class MdsCollector {
    /** One request as the collector received it; body is gunzipped when the client says gzip. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final byte[] rawBody;

        Request(String method, String path, String body, byte[] rawBody) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.rawBody = rawBody;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private volatile String config = "{}";

    public MdsCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mds/", this::handle);
        server.start();
    }

    /** The address to give the agent as its base URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The JSON object text that /mds/refreshConfiguration answers with. */
    public void setConfig(String configJson) {
        config = configJson;
    }

    public synchronized List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public synchronized void clear() {
        requests.clear();
    }

    /** Waits until at least count requests reached path (or the timeout passes) and returns them. */
    public synchronized List<Request> await(String path, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (requests(path).size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return requests(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String body = "gzip".equals(exchange.getRequestHeaders().getFirst("Byte-Encoding"))
                ? new String(readAll(new GZIPInputStream(new ByteArrayInputStream(raw))), StandardCharsets.UTF_8)
                : new String(raw, StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, body, raw));
            notifyAll();
        }
        String reply = "";
        if (path.equals("/mds/refreshConfiguration")) {
            reply = URLEncoder.encode(config, "UTF-8");
        } else if (path.equals("/mds/getip/ip")) {
            // The agent reads this reply as plain JSON.
            reply = "{\"address\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            exchange.getResponseBody().write(out);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        MdsCollector collector = new MdsCollector(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MDS collector at " + collector.url());
    }
}
