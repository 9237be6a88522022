/*
 * Each Logger holds a single tag, and getLogger and forClass both return a new instance. log and
 * info write at the same info level. An error can be logged with a message and throwable, with
 * only a throwable (its string becomes the message), or with format arguments.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * Tagged logging to android.util.Log. Messages with arguments are formatted with String.format.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static Logger forClass(String tag) {
        return getLogger(tag);
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void log(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public void error(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public void error(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    private static String format(String message, Object... args) {
        // With no arguments the message passes through unformatted, so a literal % in it cannot
        // throw. For example, debug("id %d", 5) logs "id 5", while a pattern that does not match
        // its arguments throws IllegalFormatException.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
