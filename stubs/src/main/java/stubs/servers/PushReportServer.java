/*
 * Stand-in for the TIMPush report endpoint (the URL a push message carries for reporting push events): a
 * JDK HTTP server on 127.0.0.1.
 * Protocol: POST <any path> with a JSON body {"eventList":[{"type":..,"time":..,"pushId":".."}]}; the
 * answer is {"code":<code>,"message":".."} with HTTP 200, code 200 meaning accepted. answerCode(c) makes
 * it answer code c instead (a business error). Every body is recorded in bodies.
 * main(port) starts it by hand and prints its URL.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PushReportServer {
    private final HttpServer server;
    private volatile int code = 200;
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    public PushReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The code the next answers carry (200 = accepted). */
    public PushReportServer answerCode(int code) {
        this.code = code;
        return this;
    }

    /** The report URL for path (e.g. "/report"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
        }
        bodies.add(body.toString("UTF-8"));
        int c = code;
        byte[] out = ("{\"code\":" + c + ",\"message\":\"" + (c == 200 ? "ok" : "rejected") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        PushReportServer s = new PushReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("push report server at " + s.url("/report"));
    }
}
