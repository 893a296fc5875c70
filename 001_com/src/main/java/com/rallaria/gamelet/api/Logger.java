/*
 * Filters log calls by level and an on/off flag, then writes each message that passes to the
 * native logger. When the JS SDK can be reached, it also reports the message to it on the main
 * thread. Level and flag are static state, and settings loaded by UserSettings override whatever
 * the caller passes to setLogLevel and setLogEnabled.
 */
package com.rallaria.gamelet.api;

class Logger {
    /**
     * Starts at Debug, so Trace calls are dropped until setLogLevel lowers the level.
     */
    private static LogLevel gCurrentLogLevel = LogLevel.Debug;
    private static boolean gIsLogEnabled = true;

    public static void initialize(String pathString, float rotateFileSize, String logLevelString) {
        gCurrentLogLevel = LogLevel.Debug;
        // Re-initializing resets both flags to their defaults, discarding earlier setLogLevel and
        // setLogEnabled choices.
        gIsLogEnabled = true;
        NativeLoggerInitialize(pathString, rotateFileSize, logLevelString);
    }

    /**
     * 设置是否打开调试日志输出
     *
     * @param logEnabled 是否打开调试日志输出
     */
    public static void setLogEnabled(boolean logEnabled) {
        // A loaded settings file forces logging on, whatever the caller asked for.
        if (UserSettings.isUsingUserSettings()) {
            logEnabled = true;
        }
        gIsLogEnabled = logEnabled;
        NativeLoggerSetLogEnabled(logEnabled);
    }

    /**
     * 设置日志输出等级
     *
     * @param logLevel 日志输出等级
     */
    public static void setLogLevel(LogLevel logLevel) {
        if (UserSettings.isUsingUserSettings()) {
            int logLevelValue = UserSettings.getUserLogLevelValue();
            // LogLevel has seven constants, so valid values are 0 to 6; for example 9 or -1 falls
            // back to 0, which is Trace.
            if (logLevelValue >= LogLevel.values().length || logLevelValue < 0) {
                logLevelValue = 0;
            }
            // The settings number is an enum ordinal, so 0 is Trace and 6 is Off, in declaration
            // order.
            logLevel = LogLevel.values()[logLevelValue];
        }
        gCurrentLogLevel = logLevel;
        NativeLoggerSetLogLevel(logLevel.ordinal());
    }

    /**
     * A call passes when its ordinal is at least the current one: with Info (2) current, Debug (1)
     * is dropped and Warning (3) is kept.
     */
    public static void log(final LogLevel logLevel, String format, Object... args) {
        // 低于当前日志等级，不输出
        if (logLevel.ordinal() < gCurrentLogLevel.ordinal()) {
            return;
        }

        // 显式设置不输出
        if (gCurrentLogLevel == LogLevel.Off || !gIsLogEnabled) {
            return;
        }

        // Formatting happens only after both filters, so dropped calls never build the string.
        final String content = String.format(format, args);
        // The native write happens on the calling thread. The JS report is deferred and checks
        // canCallJsSDK again when the runnable runs.
        NativeLog(logLevel.ordinal(), content);
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                // 不能调用到 JavaScript 时，不继续处理
                if (!GameletAPI.canCallJsSDK()) {
                    return;
                }

                NativeReportLog(content, logLevel.ordinal());
            }
        });
    }

    public static void trace(String format, Object... args) {
        log(LogLevel.Trace, format, args);
    }

    public static void debug(String format, Object... args) {
        log(LogLevel.Debug, format, args);
    }

    public static void info(String format, Object... args) {
        log(LogLevel.Info, format, args);
    }

    public static void warning(String format, Object... args) {
        log(LogLevel.Warning, format, args);
    }

    public static void error(String format, Object... args) {
        log(LogLevel.Error, format, args);
    }

    public static void critical(String format, Object... args) {
        log(LogLevel.Critical, format, args);
    }

    public static void deinitialize() {
        // Only the native side is shut down; the Java level and flag keep their values.
        NativeLoggerDeinitialize();
    }

    private static native void NativeLoggerInitialize(String pathString, float rotateFileSize, String logLevelString);
    private static native void NativeLoggerSetLogEnabled(boolean logEnabled);
    private static native void NativeLoggerSetLogLevel(int logLevel);
    private static native void NativeLoggerDeinitialize();
    private static native void NativeLog(int logLevel, String content);
    private static native void NativeReportLog(String content, int logLevel);

    enum LogLevel {
        Trace,     // 追踪
        Debug,     // 调试信息
        Info,      // 一般信息
        Warning,   // 警告信息
        Error,     // 错误信息
        Critical,  // 严重错误
        Off,       // 关闭，表示不记录日志，仅指用于过滤日志等级，不可作为日志等级
    }
}
