/*
 * Pools StreamReadBuffer objects per integer slot id, under a lock on the pool. acquireBuffer
 * returns the slot's active buffer if one exists, otherwise reuses a free one, otherwise creates a
 * new one. releaseBuffer moves it back to the free list. Each acquire clears the buffer and resets
 * its timers, so re-acquiring a slot that is still active discards its unread data.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.util.SparseArray;

import java.util.LinkedList;

public class BufferPool implements BufferProvider {
	private LinkedList freeBuffers = new LinkedList();
	private SparseArray activeBuffers = new SparseArray();

	@Override
	public synchronized StreamReadBuffer acquireBuffer(int id) {
		StreamReadBuffer buf = (StreamReadBuffer) this.activeBuffers.get(id);
		if (buf == null) {
			buf = (StreamReadBuffer) this.freeBuffers.pollFirst();
			if (buf == null) {
				buf = createBuffer();
			}
			this.activeBuffers.put(id, buf);
		}
		buf.clear();
		buf.resetTimers();
		DownloadLog.log("TKD_DOWN::DownloadCache", "requireBuffer ... ");
		return buf;
	}

	@Override
	public synchronized void releaseBuffer(int id) {
		StreamReadBuffer buf = (StreamReadBuffer) this.activeBuffers.get(id);
		if (buf != null) {
			this.activeBuffers.remove(id);
			buf.clear();
			this.freeBuffers.addLast(buf);
			buf.release();
		}
	}

	private StreamReadBuffer createBuffer() {
		DownloadLog.log("TKD_DOWN::DownloadCache", "[CREATE] newBuffer");
		// Each buffer holds up to 65536 bytes per read and uses a 32768-byte temporary array for
		// its stream copies.
		return new StreamReadBuffer(65536, 32768);
	}
}
