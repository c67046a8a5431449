/*
 * Stand-in for com.microblink.util.Log of the Microblink BlinkID SDK (closed, not served): logging,
 * handed on to android.util.Log.
 */
package com.microblink.util;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /** Logs under the caller's class name. */
    public static void e(Object caller, Throwable t, String message) {
        android.util.Log.e(caller == null ? "Log" : caller.getClass().getSimpleName(), message, t);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
