/*
 * Static helpers for blocking the current thread: two sleep overloads, and a counting semaphore
 * that starts with no permits, so each acquire waits for a matching release.
 */
package com.tencent.apollo.utils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * About thread
 */
public class AndroidSys {
  public static void sleep(int millis) {
    try {
      // An interrupt ends the sleep early and is only logged, and the thread's interrupt flag is
      // left cleared.
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  public static class SemaphoreWrapper {
    private Semaphore mSema;
    public SemaphoreWrapper() {
      // Zero initial permits means the first acquire blocks until some other thread calls release.
      mSema = new Semaphore(0);
    }
    public void acquire() {
      try {
        mSema.acquire();
      } catch (InterruptedException e) {
        e.printStackTrace();
        // After an interrupt it still waits for the permit without interruption, then sets the
        // interrupt flag again so callers can see it.
        mSema.acquireUninterruptibly();
        Thread.currentThread().interrupt();
      }
    }
    public boolean acquire(int millisSeconds) {
      try {
        // Returns false on timeout or on interrupt, and in the interrupt case the thread's
        // interrupt flag stays cleared.
        return mSema.tryAcquire(millisSeconds, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return false;
    }
    public void release() {
      mSema.release();
    }
    public int permits() {
      return mSema.availablePermits();
    }
  }
};
