/*
 * Stand-in for the host's HytaleLogger: a named logger whose at<Level>() calls give a small log
 * call (Api) taking an optional cause and a printf-style message; it hands on to
 * java.util.logging, whose default console handler prints INFO and above to stderr.
 */
package com.hypixel.hytale.logger;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class HytaleLogger {
    private final Logger logger;

    private HytaleLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public static HytaleLogger get(String name) {
        return new HytaleLogger(name);
    }

    public Api atInfo() {
        return new Api(Level.INFO);
    }

    public Api atFine() {
        return new Api(Level.FINE);
    }

    public Api atWarning() {
        return new Api(Level.WARNING);
    }

    public Api atSevere() {
        return new Api(Level.SEVERE);
    }

    /** One log call at a level, with an optional cause. */
    public class Api {
        private final Level level;
        @Nullable
        private Throwable cause;

        private Api(Level level) {
            this.level = level;
        }

        public Api withCause(@Nullable Throwable cause) {
            this.cause = cause;
            return this;
        }

        /** Formats the message with String.format when arguments are given. */
        public void log(String format, Object... args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            String message = args == null || args.length == 0 ? format : String.format(format, args);
            LogRecord record = new LogRecord(level, message);
            record.setLoggerName(logger.getName());
            record.setSourceClassName(logger.getName());
            record.setSourceMethodName(null);
            record.setThrown(cause);
            logger.log(record);
        }
    }
}
