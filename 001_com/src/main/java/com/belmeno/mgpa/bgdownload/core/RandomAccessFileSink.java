package com.belmeno.mgpa.bgdownload.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A FileSink over one RandomAccessFile; writes from several workers go to their own offsets.
 * A failed write throws IllegalStateException carrying the cause's message,
 * so the worker maps it by its text (for example "ENOSPC").
 */
public class RandomAccessFileSink implements FileSink {
    private RandomAccessFile file;
    private FileChannel channel;

    @Override
    public synchronized void open(File target) {
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file = new RandomAccessFile(target, "rw");
            channel = file.getChannel();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public int write(ByteBuffer buffer, long offset) {
        FileChannel ch;
        synchronized (this) {
            ch = channel;
        }
        if (ch == null) {
            throw new IllegalStateException("sink closed");
        }
        try {
            int total = 0;
            while (buffer.hasRemaining()) {
                total += ch.write(buffer, offset + total);
            }
            return total;
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void flush() {
        try {
            if (channel != null) {
                channel.force(false);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }
        file = null;
        channel = null;
    }

    @Override
    public boolean deleteFile(String filePath) {
        File f = new File(filePath);
        return !f.exists() || f.delete();
    }
}
