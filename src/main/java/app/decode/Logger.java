/*
 * Writes log lines under the image loader's tag, applying printf-style arguments and appending
 * stack traces when a throwable is given. Debug lines print only after setDebugEnabled(true).
 */
package app.decode;

import android.util.Log;

import app.loader.ImageLoader;

/**
 * Utility for print log..<br />
 */
public final class Logger {
    /**
     * Only set here, so info, warn and error lines print.
     */
    private static volatile boolean enabled = true;

    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    private static void println(int priority,
                                Throwable throwable,
                                String message,
                                Object... args) {
        if (enabled) {
            // Formatting runs only when arguments are given, so a message with a literal % and no
            // arguments is logged as is.
            if (args.length > 0) message = String.format(message, args);

            if (throwable != null) {
                // logThrowable passes a null message, so the throwable's own message heads the
                // line, followed by its stack trace.
                if (message == null)
                    message = throwable.getMessage();
                message = String
                        .format("%1$s\n%2$s", message, Log
                                .getStackTraceString(throwable));
            }
            Log.println(priority, ImageLoader.TAG, message);
        }
    }

    public static void debug(String message, Object... args){
        if (debugEnabled) {
            println(Log.DEBUG, null, message, args);
        }
    }

    public static void error(String message, Object... args) {
        println(Log.ERROR, null, message, args);
    }

    public static void warn(String message, Object... args) {
        println(Log.WARN, null, message, args);
    }

    public static void info(String message, Object... args) {
        println(Log.INFO, null, message, args);
    }

    public static void logThrowable(Throwable throwable) {
        println(Log.ERROR, throwable, null);
    }
}
