package com.belmeno.mgpa.bgdownload.core;

/**
 * One slice of a task's file: the inclusive byte range [start, end] still to download. start
 * moves forward as bytes are written; the slice is done once it passes end.
 */
public class DownloadRange {
    private final int taskId;
    private final int index;
    private long start;
    private final long end;

    public DownloadRange(int taskId, int index, long start, long end) {
        this.taskId = taskId;
        this.index = index;
        this.start = start;
        this.end = end;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getIndex() {
        return index;
    }

    public synchronized long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Bytes still to download.
     */
    public synchronized long getLength() {
        return end - start + 1;
    }

    public synchronized void advance(long bytes) {
        start += bytes;
    }

    public synchronized boolean isDone() {
        return start > end;
    }

    @Override
    public synchronized String toString() {
        return "DownloadRange{task=" + taskId + ", index=" + index + ", " + start + "-" + end + '}';
    }
}
