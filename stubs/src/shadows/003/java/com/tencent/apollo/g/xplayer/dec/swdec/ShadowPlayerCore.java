/*
 * Stand-in for the GVideo native library's software player behind PlayerCore (libGVideo), as a
 * Robolectric shadow. A test serves a stream under a url (serve): its AV params JSON and its packets
 * in order - decoded video frames, PCM samples and player events. nativeOpenURL gives a player id
 * (-1 for a url nobody serves) and reports the open result as event 1 on the player's own thread;
 * nativeStart sends event 2 (started) and then plays the packets through the callback, as the native
 * side does; pause holds the packets back; nativeStop ends playback and sends event 3 (stopped).
 */
package com.tencent.apollo.g.xplayer.dec.swdec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@Implements(PlayerCore.class)
public class ShadowPlayerCore {

    /** A stream as the native player would decode it. */
    public static class Stream {
        final String avParams;
        /** 0 opens the stream; any other value is the error the open reports in event 1. */
        final int openResult;
        final List<Object[]> packets = new ArrayList<>();

        public Stream(String avParams, int openResult) {
            this.avParams = avParams;
            this.openResult = openResult;
        }

        public Stream video(byte[] y, byte[] u, byte[] v, int width, int height, long ptsUs) {
            packets.add(new Object[] {"v", y, u, v, width, height, ptsUs});
            return this;
        }

        public Stream audio(byte[] pcm, long ptsUs) {
            packets.add(new Object[] {"a", pcm, ptsUs});
            return this;
        }

        public Stream event(int eventId, int arg) {
            packets.add(new Object[] {"e", eventId, arg});
            return this;
        }
    }

    private static class Player {
        final int id;
        final IPlayerCallback callback;
        final Stream stream;
        final ExecutorService thread = Executors.newSingleThreadExecutor();
        volatile boolean paused;
        volatile boolean stopped;

        Player(int id, IPlayerCallback callback, Stream stream) {
            this.id = id;
            this.callback = callback;
            this.stream = stream;
        }

        void play() {
            callback.onEvent(id, 2, 0, 0);
            for (Object[] p : stream.packets) {
                while (paused && !stopped) {
                    sleep(10);
                }
                if (stopped) {
                    return;
                }
                if (p[0].equals("v")) {
                    byte[] y = (byte[]) p[1], u = (byte[]) p[2], v = (byte[]) p[3];
                    int w = (Integer) p[4], h = (Integer) p[5];
                    callback.onVideoData(id, y, u, v, w, h, w, h, (Long) p[6], y.length + u.length + v.length);
                } else if (p[0].equals("a")) {
                    byte[] pcm = (byte[]) p[1];
                    callback.onAudioData(id, pcm, pcm.length, (Long) p[2]);
                } else {
                    callback.onEvent(id, (Integer) p[1], (Integer) p[2], 0);
                }
            }
        }
    }

    private static final Map<String, Stream> streams = new ConcurrentHashMap<>();
    private static final Map<Integer, Player> players = new ConcurrentHashMap<>();
    private static int nextId = 0;
    /** Native calls in order: "init", "open url", "start id", "pause id", "resume id", "stop id". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void serve(String url, Stream stream) {
        streams.put(url, stream);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Resetter
    public static synchronized void reset() {
        for (Player p : players.values()) {
            p.stopped = true;
            p.thread.shutdownNow();
        }
        players.clear();
        streams.clear();
        nextId = 0;
        calls.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int nativeinit() {
        calls.add("init");
        return 0;
    }

    @Implementation
    protected static synchronized int nativeOpenURL(IPlayerCallback callback, String url) {
        calls.add("open " + url);
        final Stream stream = streams.get(url);
        if (stream == null) {
            return -1;
        }
        final Player p = new Player(nextId++, callback, stream);
        players.put(p.id, p);
        p.thread.execute(() -> p.callback.onEvent(p.id, 1, stream.openResult, 0));
        return p.id;
    }

    @Implementation
    protected static String nativeGetAVParams(int playerID) {
        Player p = players.get(playerID);
        return p == null ? null : p.stream.avParams;
    }

    @Implementation
    protected static int nativeStart(int playerID) {
        calls.add("start " + playerID);
        final Player p = players.get(playerID);
        if (p == null) {
            return -1;
        }
        p.thread.execute(p::play);
        return 0;
    }

    @Implementation
    protected static int nativePause(int playerID) {
        calls.add("pause " + playerID);
        Player p = players.get(playerID);
        if (p == null) {
            return -1;
        }
        p.paused = true;
        return 0;
    }

    @Implementation
    protected static int nativeResume(int playerID) {
        calls.add("resume " + playerID);
        Player p = players.get(playerID);
        if (p == null) {
            return -1;
        }
        p.paused = false;
        return 0;
    }

    @Implementation
    protected static int nativeStop(int playerID) {
        calls.add("stop " + playerID);
        Player p = players.remove(playerID);
        if (p == null) {
            return -1;
        }
        p.stopped = true;
        p.thread.shutdown();
        try {
            p.thread.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        p.callback.onEvent(p.id, 3, 0, 0);
        return 0;
    }

    @Implementation
    protected static void nativefinalize() {
        calls.add("finalize");
    }
}
