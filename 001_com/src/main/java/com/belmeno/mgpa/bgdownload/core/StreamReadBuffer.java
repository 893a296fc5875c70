/*
 * Reads an InputStream into a direct ByteBuffer through a heap byte array, and keeps running
 * totals of time spent on the whole call, on stream reads and on copies. A read is capped at
 * maxReadSize, and each chunk is capped at the temporary array's length. getBuffer flips the
 * buffer so the bytes just read can be consumed.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.SystemClock;

import com.belmeno.mgpa.downloader.DownloadLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class StreamReadBuffer {
	private final ByteBuffer buffer;
	private final byte[] tempBytes;
	private final int maxReadSize;
	private long totalElapsed = 0;
	private long readElapsed = 0;
	private long copyElapsed = 0;

	StreamReadBuffer(int maxReadSize, int tempBytesLen) {
		this.maxReadSize = maxReadSize;
		this.buffer = ByteBuffer.allocateDirect(maxReadSize + tempBytesLen);
		this.tempBytes = new byte[tempBytesLen];
	}

	/**
	 * A negative maxBytes means "up to maxReadSize". For example, maxBytes 100000 with sizes
	 * 65536/32768 gives chunks of 32768, stopping once r reaches 65536. A stream that ends after
	 * 10000 bytes returns 10000. One that ends before any byte returns -1.
	 */
	private int readToBuffer(InputStream is, long maxBytes) throws IOException {
		((Buffer) this.buffer).clear();
		if (maxBytes < 0) {
			maxBytes = maxReadSize;
		} else {
			maxBytes = Math.min(maxBytes, maxReadSize);
		}
		int r = 0;
		// A zero or negative count, for example when maxBytes is 0, returns 0 without touching the
		// stream.
		int count = (int) Math.min(maxBytes, tempBytes.length);
		if (count <= 0) {
			return 0;
		}
		while (true) {
			long readStart = SystemClock.elapsedRealtime();
			int l = is.read(tempBytes, 0, count);
			long readEnd = SystemClock.elapsedRealtime();
			readElapsed += (readEnd - readStart);
			if (l == -1) {
				if (r > 0) {
					return r;
				}
				return l;
			} else if (l != 0) {
				long copyStart = SystemClock.elapsedRealtime();
				buffer.put(tempBytes, 0, l);
				long copyEnd = SystemClock.elapsedRealtime();
				copyElapsed += (copyEnd - copyStart);
				r += l;
				((Buffer) buffer).position(r);
				if (r >= maxBytes) {
					break;
				}
				// Later chunks shrink, so r never passes maxBytes.
				count = (int) Math.min(maxBytes - r, tempBytes.length);
			}
		}
		return r;
	}

	public int readBytes(InputStream is, long maxBytes) throws IOException {
		DownloadLog.log("read_bytes");
		long start = SystemClock.elapsedRealtime();

		int r = readToBuffer(is, maxBytes);

		long end = SystemClock.elapsedRealtime();
		totalElapsed += (end - start);
		DownloadLog.clearLog();
		return r;
	}

	public final long getTotalElapsed() {
		return totalElapsed;
	}

	void resetTimers() {
		totalElapsed = readElapsed = copyElapsed = 0;
	}

	void release() {
	}

	/**
	 * Flipping sets the limit to the bytes read and rewinds the position. Call this once per read,
	 * because a second flip would set the limit to the consumer's current position.
	 */
	public ByteBuffer getBuffer() {
		((Buffer) this.buffer).flip();
		return this.buffer;
	}

	public void clear() {
		((Buffer) this.buffer).clear();
	}
}
