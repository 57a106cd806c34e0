package com.torvalor.util;

import android.util.Log;

/**
 * android.util.Log under one tag. Messages are String.format patterns when arguments are given; a
 * Throwable as the last argument is also logged with its stack trace.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String message, Object... args) {
        Log.d(tag, format(message, args), throwableOf(args));
    }

    public void i(String message, Object... args) {
        Log.i(tag, format(message, args), throwableOf(args));
    }

    public void w(String message, Object... args) {
        Log.w(tag, format(message, args), throwableOf(args));
    }

    public void e(String message, Object... args) {
        Log.e(tag, format(message, args), throwableOf(args));
    }

    /**
     * Without arguments the message is taken as it is, so a literal "%" needs no escaping.
     */
    private static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    private static Throwable throwableOf(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
