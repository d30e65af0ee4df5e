package com.testin.agent.util;

import android.content.Context;

/**
 * The stores' limits, read from the app's preferences file "agent_limits".
 */
public class DeviceInfo {

    /**
     * Read on every call, so a new value takes effect at once. Absent keys give the defaults 100
     * and 3.
     */
    private static final String PREFS = "agent_limits";

    // How many reported crashes (summed ct) the crash table keeps.
    public static int getMaxCrashCount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("max_crash_count", 100);
    }

    // How many uploads a row may count in max_upload_num before it is dropped.
    public static int getMaxUploadNum(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("max_upload_num", 3);
    }
}
