package com.dortevo.sharedutils.mylogger;

/**
 * The app's logger: passes each message on to android.util.Log at the same level.
 */
public class Log {
    /**
     * Tag and message go to android.util.Log unchanged, so Logcat filters on the caller's own tag.
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
