/*
 * Thin static wrappers that pass the tag and message straight to android.util.Log at info and
 * debug level.
 */
package com.cymevex.coffee.utils;

import android.util.Log;

public class LogUtils {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
