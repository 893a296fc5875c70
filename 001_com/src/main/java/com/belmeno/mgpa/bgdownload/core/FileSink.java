/*
 * Writes byte buffers at explicit file offsets, with open, flush, close and delete calls around
 * them.
 */
package com.belmeno.mgpa.bgdownload.core;

import java.io.File;
import java.nio.ByteBuffer;

public abstract interface FileSink {

  public abstract int write(ByteBuffer buffer, long offset);

  public abstract void open(File file);

  public abstract void close();
  public abstract void flush();

  public abstract boolean deleteFile(String filePath);
}
