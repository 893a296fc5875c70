/*
 * Lets callers borrow and return a StreamReadBuffer by slot id.
 */
package com.belmeno.mgpa.bgdownload.core;

public abstract interface BufferProvider {
	public abstract StreamReadBuffer acquireBuffer(int slotId);

	public abstract void releaseBuffer(int slotId);
}
