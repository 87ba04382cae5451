/*
 * Thin static wrappers that send messages to logcat under a fixed tag for each level, plus one
 * that writes to standard output; callers pick the level by choosing the method.
 */
package meldarel.smartmeter.apputils;

import android.util.Log;

public class LogUtils {
    public static final String DEBUG_TAG = "scapla_debug";
    public static final String INFO_TAG = "scapla_info";
    public static final String ERROR_TAG = "scapla_error";
    public static final String VERBOSE_TAG = "scapla_verbose";
    public static final String WARN_TAG = "scapla_warn";

    /**
     * Goes to System.out with a "MSG  " prefix instead of logcat, so it carries no tag or level.
     */
    public static void message(String message) {
        System.out.println("MSG  " + message);
    }

    public static void debugMsg(String msg) {
        Log.d(DEBUG_TAG, msg);
    }

    public static void infoMsg(String msg) {
        Log.i(INFO_TAG, msg);
    }

    public static void errorMsg(String msg) {
        Log.e(ERROR_TAG, msg);
    }

    public static void verboseMsg(String msg) {
        Log.v(VERBOSE_TAG, msg);
    }
}
