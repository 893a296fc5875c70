/*
 * Stand-in for the help robot's server (the /api/xiaoyue/* service that ServerConfig names). A JDK HTTP
 * server on 127.0.0.1 that speaks the robot's wire format: "XIAOYUE", version byte, 4-byte length, then a
 * JCE package {1 head {seq, compressType, dictVersion, checkSum}, 2 gzip(JCE body {1 head, 2 [bodies]})}.
 * It records every request (its head and each business body's bytes) and answers each business body with
 * the reply that a test (or whoever runs it) set for the path; a path without a reply gets HTTP 404.
 * Start by hand: java com.tencent.grobot.server.HelpRobotServer <port>.
 */
package com.tencent.grobot.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HelpRobotServer {
    public static final String FLAG = "XIAOYUE";

    /** Computes a business reply from a business request's bytes. */
    public interface Responder {
        JceStruct answer(byte[] request) throws Exception;
    }

    /** What the server answers for one path: a head iRet, a body errCode/errMsg, and the business body. */
    public static class Reply {
        public int iRet;
        public int errCode;
        public String errMsg = "";
        public Responder responder;
    }

    /** One request as it arrived. */
    public static class Request {
        public String path;
        public int seq;
        public String guid;
        public byte loginType;
        public byte[] ticket;
        public String deviceInfo;
        public String version;
        public final List<byte[]> bodies = new ArrayList<byte[]>();
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final Map<String, Reply> replies = new ConcurrentHashMap<String, Reply>();
    private final HttpServer server;
    private int guids = 0;

    public HelpRobotServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Reply on(String path, Responder responder) {
        Reply r = new Reply();
        r.responder = responder;
        replies.put(path, r);
        return r;
    }

    public Reply reply(String path, final JceStruct body) {
        return on(path, request -> body);
    }

    /** The head's iRet for this path (the bodies are not answered). */
    public Reply failHead(String path, int iRet) {
        Reply r = on(path, null);
        r.iRet = iRet;
        return r;
    }

    /** A body errCode for this path. */
    public Reply failBody(String path, int errCode, String errMsg) {
        Reply r = on(path, null);
        r.errCode = errCode;
        r.errMsg = errMsg;
        return r;
    }

    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public int count(String path) {
        int n = 0;
        for (Request r : requests) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] in = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            byte[] flag = FLAG.getBytes(StandardCharsets.US_ASCII);
            int start = flag.length + 5;
            if (!"POST".equals(ex.getRequestMethod()) || in.length < start
                    || !new String(in, 0, flag.length, StandardCharsets.US_ASCII).equals(FLAG)
                    || ByteBuffer.wrap(in, flag.length + 1, 4).getInt() != in.length - start) {
                send(ex, 400, new byte[0]);
                return;
            }
            Pkg pkg = decode(in, start, new Pkg());
            ReqPkgBody body = decode(gunzip(pkg.data), 0, new ReqPkgBody());
            Request req = new Request();
            req.path = path;
            req.seq = body.head.seq;
            req.guid = body.head.guid;
            req.deviceInfo = body.head.deviceInfo;
            req.version = body.head.version;
            if (body.head.ticket != null) {
                req.loginType = body.head.ticket.loginType;
                req.ticket = body.head.ticket.ticket;
            }
            for (ReqBodyItem item : body.body) {
                req.bodies.add(item.data);
            }
            requests.add(req);
            Reply reply = replies.get(path);
            if (reply == null) {
                send(ex, 404, new byte[0]);
                return;
            }
            RspPkgBody rsp = new RspPkgBody();
            rsp.head.seq = req.seq;
            rsp.head.iRet = reply.iRet;
            rsp.head.guid = req.guid == null || req.guid.isEmpty() ? "guid-" + (++guids) : req.guid;
            if (reply.iRet == 0) {
                for (ReqBodyItem item : body.body) {
                    RspBodyItem r = new RspBodyItem();
                    r.cmdId = item.cmdId;
                    r.errCode = reply.errCode;
                    r.errMsg = reply.errMsg;
                    if (reply.errCode == 0 && reply.responder != null) {
                        JceStruct answer = reply.responder.answer(item.data);
                        r.data = answer == null ? null : encode(answer);
                    }
                    rsp.body.add(r);
                }
            }
            Pkg out = new Pkg();
            out.head.seq = pkg.head.seq;
            out.head.compressType = 1;
            out.data = gzip(encode(rsp));
            byte[] jce = encode(out);
            ByteBuffer bb = ByteBuffer.allocate(start + jce.length);
            bb.put(flag).put((byte) 1).putInt(jce.length).put(jce);
            send(ex, 200, bb.array());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) >= 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    static byte[] encode(JceStruct s) {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding("utf-8");
        s.writeTo(os);
        return os.toByteArray();
    }

    static <T extends JceStruct> T decode(byte[] data, int pos, T s) {
        JceInputStream is = new JceInputStream(data, pos);
        is.setServerEncoding("utf-8");
        s.readFrom(is);
        return s;
    }

    // The envelope's structs, by the wire's tags.
    public static class PkgHead extends JceStruct {
        public int seq;
        public byte compressType;
        public String dictVersion = "";
        public byte[] checkSum = "0".getBytes();

        public void writeTo(JceOutputStream os) {
            os.write(seq, 1);
            os.write(compressType, 2);
            os.write(dictVersion, 3);
            os.write(checkSum, 4);
        }

        public void readFrom(JceInputStream is) {
            seq = is.read(seq, 1, true);
            compressType = is.read(compressType, 2, true);
            dictVersion = is.readString(3, false);
            checkSum = is.read(checkSum, 4, true);
        }
    }

    public static class Pkg extends JceStruct {
        public PkgHead head = new PkgHead();
        public byte[] data;

        public void writeTo(JceOutputStream os) {
            os.write(head, 1);
            os.write(data, 2);
        }

        public void readFrom(JceInputStream is) {
            head = (PkgHead) is.read(head, 1, true);
            data = is.read(new byte[0], 2, false);
        }
    }

    public static class TicketIn extends JceStruct {
        public byte loginType;
        public byte[] ticket;

        public void writeTo(JceOutputStream os) {
            os.write(loginType, 1);
            if (ticket != null) os.write(ticket, 2);
        }

        public void readFrom(JceInputStream is) {
            loginType = is.read(loginType, 1, true);
            ticket = is.read(new byte[0], 2, false);
        }
    }

    public static class ReqHeadIn extends JceStruct {
        public int seq;
        public String guid;
        public TicketIn ticket;
        public String deviceInfo;
        public String version;

        public void writeTo(JceOutputStream os) {
            throw new UnsupportedOperationException();
        }

        public void readFrom(JceInputStream is) {
            seq = is.read(seq, 1, true);
            guid = is.readString(2, false);
            ticket = (TicketIn) is.read(new TicketIn(), 3, false);
            deviceInfo = is.readString(6, false);
            version = is.readString(7, false);
        }
    }

    public static class ReqBodyItem extends JceStruct {
        public int cmdId;
        public byte[] data;

        public void writeTo(JceOutputStream os) {
            throw new UnsupportedOperationException();
        }

        public void readFrom(JceInputStream is) {
            cmdId = is.read(cmdId, 1, true);
            data = is.read(new byte[0], 2, false);
        }
    }

    public static class ReqPkgBody extends JceStruct {
        public ReqHeadIn head;
        public List<ReqBodyItem> body;

        public void writeTo(JceOutputStream os) {
            throw new UnsupportedOperationException();
        }

        @SuppressWarnings("unchecked")
        public void readFrom(JceInputStream is) {
            head = (ReqHeadIn) is.read(new ReqHeadIn(), 1, true);
            List<ReqBodyItem> proto = new ArrayList<ReqBodyItem>();
            proto.add(new ReqBodyItem());
            body = (List<ReqBodyItem>) is.read(proto, 2, true);
        }
    }

    public static class RspHeadOut extends JceStruct {
        public int seq;
        public int iRet;
        public String guid = "";

        public void writeTo(JceOutputStream os) {
            os.write(seq, 1);
            os.write(iRet, 2);
            os.write(guid, 3);
        }

        public void readFrom(JceInputStream is) {
            throw new UnsupportedOperationException();
        }
    }

    public static class RspBodyItem extends JceStruct {
        public int cmdId;
        public int errCode;
        public String errMsg = "";
        public byte[] data;

        public void writeTo(JceOutputStream os) {
            os.write(cmdId, 1);
            os.write(errCode, 2);
            os.write(errMsg, 3);
            if (data != null) os.write(data, 4);
        }

        public void readFrom(JceInputStream is) {
            throw new UnsupportedOperationException();
        }
    }

    public static class RspPkgBody extends JceStruct {
        public RspHeadOut head = new RspHeadOut();
        public List<RspBodyItem> body = new ArrayList<RspBodyItem>();

        public void writeTo(JceOutputStream os) {
            os.write(head, 1);
            os.write(body, 2);
        }

        public void readFrom(JceInputStream is) {
            throw new UnsupportedOperationException();
        }
    }

    public static void main(String[] args) throws Exception {
        HelpRobotServer s = new HelpRobotServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("help robot server on " + s.url() + " (no replies set: every path answers 404)");
    }
}
