/*
 * Static logger that writes to Android logcat and, after setLogFile succeeds, also appends
 * timestamped lines to a file. The level, the file flag and the open stream are static, so every
 * caller shares them. A message passes when the level is at least the method's Log priority or
 * when file logging is on, and a passing message goes to both outputs.
 */
package com.tencent.kgvmp.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logger2
{
    /**
     * A higher value lets more through: with Log.DEBUG=3, INFO=4 and ERROR=6, the default 1 blocks
     * all three methods, while level 4 lets debug and info pass but not error.
     */
    private static int level = 1;

    private static boolean fileLogging = false;

    private static FileOutputStream logStream;

    public static void setLevel(int level2)
    {
        level = level2;
    }

    public static void debug(String tag, String message)
    {
        if ((level >= Log.DEBUG) || (fileLogging))
        {
            // Without this, the concatenation below would write the word "null" and logcat would
            // get a null message.
            if (message == null) {
                message = "";
            }
            if (fileLogging) {
                // Each file line has the form "timestamp tag : message" followed by a newline.
                writeToFile(DateFormatter.format(DateFormatter.DateFormatType.PATTERN2.getPattern()) + " " + tag + " : " + message + "\n");
            }
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message)
    {
        if ((level >= Log.INFO) || (fileLogging))
        {
            if (message == null) {
                message = "";
            }
            if (fileLogging) {
                writeToFile(DateFormatter.format(DateFormatter.DateFormatType.PATTERN2.getPattern()) + " " + tag + " : " + message + "\n");
            }
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message)
    {
        if ((level >= Log.ERROR) || (fileLogging))
        {
            if (message == null) {
                message = "";
            }
            if (fileLogging) {
                writeToFile(DateFormatter.format(DateFormatter.DateFormatType.PATTERN2.getPattern()) + " " + tag + " : " + message + "\n");
            }
            Log.e(tag, message);
        }
    }

    private static void writeToFile(String logLine)
    {
        try
        {
            // Until setLogFile has opened a stream, file output is skipped without an error.
            if (logStream != null)
            {
                logStream.write(logLine.getBytes());
                // Flushing after each line makes the file show the line right away.
                logStream.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static boolean setLogFile(String fullPath)
    {
        if (fullPath != null)
        {
            File file = new File(fullPath);
            // setLogFile never creates a file, so logging to a file needs a file that already
            // exists and can be read.
            boolean isNormalFile = (file.exists()) && (file.canRead());
            if (isNormalFile)
            {
                fileLogging = true;
                try
                {
                    // start over once the log file grows beyond 10 MB
                    if (file.length() > 10 * 1024 * 1024)
                    {
                        file.delete();
                        file.createNewFile();
                    }
                    if (logStream != null)
                    {
                        // The old stream is closed before it is replaced, so only one handle stays
                        // open.
                        logStream.close();
                    }
                    // Append mode keeps the lines already in the file.
                    logStream = new FileOutputStream(file, true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    fileLogging = false;
                }
            }
            // If the file is missing, this returns the current flag, which can still be true from
            // an earlier successful call.
            return fileLogging;
        }
        return false;
    }
}
