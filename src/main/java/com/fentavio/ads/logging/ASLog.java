package com.fentavio.ads.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * SDK log: messages go through a java.util.logging logger whose handler, LOG_HANDLER, writes to
 * logcat; its level decides what is written.
 */
public final class ASLog {

    public static final String TAG = "FentaVioAds";

    public static final Handler LOG_HANDLER = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Checks the handler's level and filter before writing.
            if (isLoggable(record)) {
                int level = record.getLevel().intValue();
                // SEVERE and above map to ERROR, WARNING to WARN, and anything lower, such as
                // d()'s FINE, to DEBUG.
                int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                        : level >= Level.WARNING.intValue() ? Log.WARN : Log.DEBUG;
                String message = record.getMessage();
                if (record.getThrown() != null) {
                    // The stack trace goes on the lines after the message.
                    message += '\n' + Log.getStackTraceString(record.getThrown());
                }
                Log.println(priority, TAG, message);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * Held in a static field so the configured logger is not collected and replaced by a fresh
     * one.
     */
    private static final Logger LOGGER = Logger.getLogger("com.fentavio.ads");

    static {
        // Without parent handlers, records are not written a second time through the root logger.
        LOGGER.setUseParentHandlers(false);
        // ALL keeps d()'s FINE records, which the default INFO level would drop.
        LOGGER.setLevel(Level.ALL);
        LOGGER.addHandler(LOG_HANDLER);
    }

    private ASLog() {
    }

    public static void d(String message, Throwable t) {
        LOGGER.log(Level.FINE, message, t);
    }

    public static void w(String message, Throwable t) {
        LOGGER.log(Level.WARNING, message, t);
    }

    public static void e(String message, Throwable t) {
        LOGGER.log(Level.SEVERE, message, t);
    }
}
