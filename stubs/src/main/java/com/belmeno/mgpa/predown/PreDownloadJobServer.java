// Stand-in for the pre-download backend and its file CDN: a small JDK HTTP server that answers the
// SDK's cloud config (/predown/config) and job list (/predown/job), takes the SDK's report POSTs
// (/task/pd_data_report_v3, /predown/pd_data_report: each body is kept, the answer is
// {"ret":0,"msg":"ok"}), and serves the files the job names (/files/<name>, with Range support).
// Tests start it on 127.0.0.1 port 0 and point the SDK domain at it; main(port) starts it by hand.
package com.belmeno.mgpa.predown;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreDownloadJobServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every request: "GET /path?query [Range]". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Every report POST: "/path body". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** Served bodies as they are; configJson null answers 404. */
    public volatile String configJson;
    public volatile String jobJson;
    /** Answer ranged requests with the whole file (200) and send no Accept-Ranges. */
    public volatile boolean ignoreRange;
    /** Bytes per second for file bodies; 0 = as fast as possible. */
    public volatile int bytesPerSecond;

    public PreDownloadJobServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    public void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    public void stop() {
        server.stop(0);
    }

    public static String md5(byte[] content) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " " + range));
        try {
            if (path.equals("/predown/config")) {
                text(ex, configJson);
            } else if (path.equals("/predown/job")) {
                text(ex, jobJson);
            } else if ((path.equals("/task/pd_data_report_v3") || path.equals("/predown/pd_data_report"))
                    && ex.getRequestMethod().equals("POST")) {
                reports.add(path + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                text(ex, "{\"ret\":0,\"msg\":\"ok\"}");
            } else if (path.startsWith("/redirect/")) {
                ex.getResponseHeaders().add("Location", "/files/" + path.substring("/redirect/".length()));
                ex.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/status/")) {
                ex.sendResponseHeaders(Integer.parseInt(path.substring("/status/".length())), -1);
            } else if (path.startsWith("/files/")) {
                file(ex, files.get(path.substring("/files/".length())), range);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private void text(HttpExchange ex, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void file(HttpExchange ex, byte[] content, String range) throws IOException {
        if (content == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        int start = 0;
        int end = content.length - 1;
        Matcher m = range == null || ignoreRange ? null : RANGE.matcher(range);
        if (!ignoreRange) {
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        }
        if (m != null && m.matches()) {
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Integer.parseInt(m.group(2)));
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
            ex.sendResponseHeaders(206, end - start + 1);
        } else {
            ex.sendResponseHeaders(200, content.length);
        }
        OutputStream out = ex.getResponseBody();
        int chunk = 8192;
        for (int pos = start; pos <= end; pos += chunk) {
            out.write(content, pos, Math.min(chunk, end - pos + 1));
            out.flush();
            int rate = bytesPerSecond;
            if (rate > 0) {
                try {
                    Thread.sleep(chunk * 1000L / rate);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        PreDownloadJobServer s = new PreDownloadJobServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("pre-download job server on " + s.baseUrl());
    }
}
