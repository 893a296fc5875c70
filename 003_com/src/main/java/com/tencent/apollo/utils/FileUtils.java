package com.tencent.apollo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
  /**
   * Dump file writer for the decoders. open creates the parent folders and truncates the file;
   * writes while not open are ignored.
   */
  public static class FileWriter {
    private static final String TAG = "FileWriter";
    private FileOutputStream mOut;

    public synchronized boolean open(String path) {
      close();
      try {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
          LogUtil.sharedInstance().LOG_E(TAG, "open()", "Error: mkdirs failed: " + parent);
          return false;
        }
        mOut = new FileOutputStream(file);
        return true;
      } catch (IOException e) {
        LogUtil.sharedInstance().LOG_E(TAG, "open()", "Error: " + e.getMessage());
        return false;
      }
    }

    public synchronized boolean isOpened() {
      return mOut != null;
    }

    public synchronized void writeBytes(byte[] data, int len) {
      if (mOut == null) {
        return;
      }
      try {
        mOut.write(data, 0, len);
      } catch (IOException e) {
        LogUtil.sharedInstance().LOG_E(TAG, "writeBytes()", "Error: " + e.getMessage());
      }
    }

    public synchronized void close() {
      if (mOut != null) {
        try {
          mOut.close();
        } catch (IOException e) {
          LogUtil.sharedInstance().LOG_E(TAG, "close()", "Error: " + e.getMessage());
        }
        mOut = null;
      }
    }
  }
}
