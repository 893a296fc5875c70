/*
 * Stand-in for the GVideo native library's FLV extractor behind ExtractJni (libGVideo), as a
 * Robolectric shadow. A test serves a stream under a url (serve): SPS, PPS, ESDS, the format JSON and
 * the demuxed packets in order (H.264 frames, AAC frames, events). Start writes the codec data into
 * the codec-specific buffer and calls back with each length before it returns, as the native side
 * does; the packets then follow on the extractor's own thread, each written into the video or audio
 * direct buffer (from position 0) before its callback. Stop ends the thread and sends event 8.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@Implements(ExtractJni.class)
public class ShadowExtractJni {

    /** A stream as the native extractor would demux it. */
    public static class Stream {
        final byte[] sps;
        final byte[] pps;
        final byte[] esds;
        final String format;
        final List<Object[]> packets = new ArrayList<>();

        public Stream(byte[] sps, byte[] pps, byte[] esds, String format) {
            this.sps = sps;
            this.pps = pps;
            this.esds = esds;
            this.format = format;
        }

        public Stream h264(byte[] frame, long ptsUs, boolean keyFrame) {
            packets.add(new Object[] {"v", frame, ptsUs, keyFrame ? 1 : 0});
            return this;
        }

        public Stream aac(byte[] frame, long ptsUs) {
            packets.add(new Object[] {"a", frame, ptsUs});
            return this;
        }

        public Stream event(int eventId, int param) {
            packets.add(new Object[] {"e", eventId, param});
            return this;
        }
    }

    private static final Map<String, Stream> streams = new ConcurrentHashMap<>();
    /** Native calls in order: "start url", "pause", "resume", "stop". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private ByteBuffer mVideo;
    private ByteBuffer mAudio;
    private ByteBuffer mCodecSpecific;
    private ExecutorService mThread;
    private ExtractNdkCallback mCallback;
    private volatile boolean mPaused;
    private volatile boolean mStopped;

    public static void serve(String url, Stream stream) {
        streams.put(url, stream);
    }

    @Resetter
    public static void reset() {
        streams.clear();
        calls.clear();
    }

    private static void write(ByteBuffer buffer, byte[] data) {
        ByteBuffer d = buffer.duplicate();
        d.clear();
        d.put(data);
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void native_flv_extract_set_video_direct_buffer(ByteBuffer videoBuf) {
        mVideo = videoBuf;
    }

    @Implementation
    protected void native_flv_extract_set_audio_direct_buffer(ByteBuffer audioBuf) {
        mAudio = audioBuf;
    }

    @Implementation
    protected void native_flv_extract_set_codec_specific_buffer(ByteBuffer spsPpsBuffer) {
        mCodecSpecific = spsPpsBuffer;
    }

    @Implementation
    protected boolean native_flv_extract_start(String strURL, final ExtractNdkCallback cb) {
        calls.add("start " + strURL);
        final Stream s = streams.get(strURL);
        if (s == null) {
            return false;
        }
        mCallback = cb;
        write(mCodecSpecific, s.sps);
        cb.onSPS(s.sps.length);
        write(mCodecSpecific, s.pps);
        cb.onPPS(s.pps.length);
        write(mCodecSpecific, s.esds);
        cb.onESDS(s.esds.length);
        byte[] fmt = s.format.getBytes(StandardCharsets.UTF_8);
        write(mCodecSpecific, fmt);
        cb.onFormatChanged(fmt.length);
        mThread = Executors.newSingleThreadExecutor();
        mThread.execute(() -> {
            for (Object[] p : s.packets) {
                while (mPaused && !mStopped) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (mStopped) {
                    return;
                }
                if (p[0].equals("v")) {
                    byte[] f = (byte[]) p[1];
                    write(mVideo, f);
                    cb.onH264Frame(f.length, (Long) p[2], (Integer) p[3]);
                } else if (p[0].equals("a")) {
                    byte[] f = (byte[]) p[1];
                    write(mAudio, f);
                    cb.onAACFrame(f.length, (Long) p[2]);
                } else {
                    cb.onEvent((Integer) p[1], (Integer) p[2]);
                }
            }
        });
        return true;
    }

    @Implementation
    protected void native_flv_extract_stop() {
        calls.add("stop");
        if (mThread == null) {
            return;
        }
        mStopped = true;
        mThread.shutdown();
        try {
            mThread.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mThread = null;
        mCallback.onEvent(8, 0);
    }

    @Implementation
    protected boolean native_flv_extract_pause() {
        calls.add("pause");
        mPaused = true;
        return true;
    }

    @Implementation
    protected boolean native_flv_extract_resume() {
        calls.add("resume");
        mPaused = false;
        return true;
    }
}
