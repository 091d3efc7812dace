/*
 * Static logging helper over android.util.Log with one on/off flag per level: verbose, info, warn
 * and error start enabled, while debug is set once at class load from a system property and can
 * later be switched on by fullLog. Each level method checks its flag, then logs under a tag built
 * from the calling frame by generateTag.
 */
package com.vivo.mobilead.util;

import android.text.TextUtils;
import android.util.Log;

import com.vivo.ic.SystemUtils;

public class VADLog {


    private static final String PRE_TAG_DEFAULT = "VivoADSDK.";
    private static String PRE_TAG = PRE_TAG_DEFAULT;

    private static boolean isVLoggable = true;
    private static boolean isDLoggable = false;
    private static boolean isILoggable = true;
    private static boolean isWLoggable = true;
    private static boolean isELoggable = true;

    /** 根据配置文件开启打印，默认配置为"no"。配置文件更改指令：
     *  adb shell setprop persist.sys.log.ctrl yes  打开方式
     *  adb shell setprop persist.sys.log.ctrl no   关闭方式
     **/
    static {
        // Debug output is on only for the exact value yes, and comparing from the literal keeps a
        // null result from throwing.
        isDLoggable = "yes".equals(SystemUtils.getSystemProperties("persist.sys.log.ctrl", "no"));
    }

    /**
     * Can only turn debug logging on; passing false returns early and leaves the current setting
     * as it is.
     */
    public static void fullLog(boolean enable) {
        if (!enable) {
            return;
        }

        isDLoggable = enable;
    }

    public static boolean isDLoggable() {
        return VADLog.isDLoggable;
    }

    private static String generateTag() {
        String tag = "%s.%s(L:%d)";
        try {

            // Frame 0 is generateTag and frame 1 is the level method, so index 2 is the code that
            // called v, d, i, w or e; calling generateTag through any other path would name the
            // wrong frame.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            String callerClazzName = caller.getClassName();
            // Strips the package, so com.example.Foo becomes Foo; a name with no dot gives index 0
            // and is kept whole.
            callerClazzName = callerClazzName.substring(callerClazzName
                    .lastIndexOf(".") + 1);
            tag = String.format(tag, callerClazzName, caller.getMethodName(),
                    caller.getLineNumber());
            tag = TextUtils.isEmpty(PRE_TAG) ? tag : PRE_TAG + ":" + tag;
        } catch (Exception e) {
            // Any failure while reading the stack or formatting falls back to the bare default
            // prefix instead of losing the log call.
            tag = PRE_TAG_DEFAULT;
        }

        return tag;
    }

    public static void v(String tag, String msg) {
        if (isVLoggable)
            Log.v(generateTag(), msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isVLoggable)
            Log.v(generateTag(), msg, tr);
    }

    public static void d(String tag, String msg) {
        if (isDLoggable)
            Log.d(generateTag(), msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDLoggable)
            Log.d(generateTag(), msg, tr);
    }

    public static void i(String tag, String msg) {
        if (isILoggable)
            Log.i(generateTag(), msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isILoggable)
            Log.i(generateTag(), msg, tr);
    }

    public static void w(String tag, String msg) {
        if (isWLoggable)
            Log.w(generateTag(), msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isWLoggable)
            Log.w(generateTag(), msg, tr);
    }

    public static void e(String tag, String msg) {
        if (isELoggable)
            Log.e(generateTag(), msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isELoggable)
            Log.e(generateTag(), msg, tr);
    }
}
