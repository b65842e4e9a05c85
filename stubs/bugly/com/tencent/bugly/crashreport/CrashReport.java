// Plain stand-in for Bugly's crash reporter: the real one contacts its maker's servers, which no run
// here may do. It reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
