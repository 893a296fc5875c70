/*
 * Splits a byte range of a download into one to three inclusive DownloadRange segments by size.
 */
package com.belmeno.mgpa.bgdownload.core;

import java.util.LinkedList;
import java.util.List;

public abstract class RangeSplitter {

    public static List splitRanges(int taskId, long offset, long length, boolean flag) {
        List list = new LinkedList();

        int n;
        // The flag forces a single segment. Otherwise lengths under 20 MiB get one segment, under
        // 50 MiB get two, and larger lengths get three.
        if (flag || length < 20971520L) {
            n = 1;
        }else {
            if (length < 52428800L) {
                n = 2;
            } else {
                n = 3;
            }
        }

        if (n == 1) {
            // Segment index 0 covers offset through offset+length-1 inclusive.
            list.add(new DownloadRange(taskId, 0, offset, offset + length - 1L));
            return list;
        }

        // 首段取整数均分长度再加 1% 余量，其余长度由后续分段均分
        float avgSize = (float) ((length + (long) n - 1L) / (long) n);
        // Worked case: length 60000000 and offset 0 give n=3, avg 20000000 and first size about
        // 20200000. restSize is then (60000000-20200000)/2 = 19900000, giving ranges [0,20200000],
        // [20200001,40100000] and [40100001,59999999].
        float paddedSize = 0.01F * avgSize + avgSize;
        long firstSize = (long) paddedSize;
        long restSize = (length - firstSize) / (long) (n - 1);
        long start = offset;
        long end = start;

        for (int j = 0; j < n; ++j ) {
            if (j == 0) {
                end += firstSize;
            } else if (j == n-1) {
                // The last segment always ends at the true end of the range, which absorbs the
                // remainder left by the integer division of restSize.
                end = offset + length - 1L;
            } else {
                end += restSize;
            }

            list.add(new DownloadRange(taskId, j, start, end));
            start = end+1;

        }

        return list;


    }
}
