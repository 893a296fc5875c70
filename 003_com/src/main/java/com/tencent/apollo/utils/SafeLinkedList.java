package com.tencent.apollo.utils;

import java.util.LinkedList;

/**
 * LinkedList whose calls used across the decoder threads are synchronized.
 */
public class SafeLinkedList<T> {
  private final LinkedList<T> mList = new LinkedList<>();

  public synchronized boolean add(T item) {
    return mList.add(item);
  }

  public synchronized T remove(int index) {
    return mList.remove(index);
  }

  public synchronized boolean isEmpty() {
    return mList.isEmpty();
  }
}
