// Stand-in for the LiteAV SDK's com.tencent.liteav.base.Log (not served by any registry here): hands on to android.util.Log.
package com.tencent.liteav.base;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
