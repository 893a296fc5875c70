/*
 * Stand-in for an HTTP DNS resolver server (the service behind com.tencent.gcloud.httpdns and
 * com.tencent.msdk.dns): a JDK HTTP server that answers from a table it is given.
 *
 * Protocol: GET /d?dn=<domain>&clientip=1&ttl=1&id=<id>[&tsts=<ms>][&type=aaaa]
 *  - dn is the domain, URL-encoded; when a key is registered for <id> (key(id, key)), dn is the domain
 *    encrypted with DES/ECB/PKCS5Padding under the key's first 8 bytes (zero-padded), as lowercase hex, and
 *    the answer line is encrypted the same way.
 *  - type=aaaa asks for the IPv6 addresses, else the IPv4 ones.
 *  - The answer is one line: "ip;ip|clientip,ttl" with clientip=1 (clientip = the caller's address), else
 *    "ip;ip,ttl". An unknown domain, or a family with no address, gets an empty body. Status is always 200.
 * Every request's query string is recorded in requests.
 * main(port [domain=v4,v4/v6,v6 ...]) starts it by hand on 127.0.0.1 and prints the "hdk" setting to use.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class HttpDnsServer {
    private static final class Entry {
        final String v4;
        final String v6;
        final int ttl;

        Entry(String v4, String v6, int ttl) {
            this.v4 = v4;
            this.v6 = v6;
            this.ttl = ttl;
        }
    }

    private final HttpServer server;
    private final Map<String, Entry> table = new ConcurrentHashMap<>();
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile long latencyMs = 0;

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public HttpDnsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/d", this::handle);
        server.start();
    }

    /** Answers domain with the given addresses (";"-separated, null or "" for none) and TTL in seconds. */
    public HttpDnsServer answer(String domain, String v4, String v6, int ttl) {
        table.put(domain, new Entry(v4 == null ? "" : v4, v6 == null ? "" : v6, ttl));
        return this;
    }

    /** Makes requests with this id encrypted under key. */
    public HttpDnsServer key(String id, String key) {
        keys.put(id, key);
        return this;
    }

    /** Answers each request only after ms, as a distant server would. */
    public HttpDnsServer latency(long ms) {
        latencyMs = ms;
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port", the server address a client is configured with. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    /** The HTTP DNS "hdk" remote-config value that points a client at this server: a JSON list of one server. */
    public String hdk(String id, String key) {
        return "[{\"id\":\"" + id + "\",\"ip\":\"" + address() + "\",\"key\":\"" + (key == null ? "" : key)
                + "\",\"scheme\":\"http\"}]";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query);
        try {
            Thread.sleep(latencyMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String key = keys.get(String.valueOf(q.get("id")));
        String body = "";
        try {
            String domain = q.get("dn");
            if (domain != null && key != null) {
                domain = des(Cipher.DECRYPT_MODE, key, domain);
            }
            Entry e = domain == null ? null : table.get(domain);
            if (e != null) {
                String ips = "aaaa".equals(q.get("type")) ? e.v6 : e.v4;
                if (!ips.isEmpty()) {
                    body = "1".equals(q.get("clientip"))
                            ? ips + "|" + ex.getRemoteAddress().getAddress().getHostAddress() + "," + e.ttl
                            : ips + "," + e.ttl;
                    if (key != null) {
                        body = des(Cipher.ENCRYPT_MODE, key, body);
                    }
                }
            }
        } catch (Exception bad) {
            body = "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** DES/ECB/PKCS5Padding under the key's first 8 bytes; hex text in and out. */
    public static String des(int mode, String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            StringBuilder sb = new StringBuilder();
            for (byte b : c.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        byte[] in = new byte[text.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(c.doFinal(in), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        HttpDnsServer s = new HttpDnsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            String[] fam = kv[1].split("/", 2);
            s.answer(kv[0], fam[0].replace(',', ';'), fam.length > 1 ? fam[1].replace(',', ';') : "", 60);
        }
        System.out.println("HTTP DNS on " + s.address() + "; set -Dgcloud.remote.hdk='" + s.hdk("1", "") + "'");
    }
}
