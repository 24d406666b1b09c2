/*
 * Owns the SDK's private preferences file, which DeviceUtil also uses for the device id, and the
 * stored first launch time.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.SharedPreferences;

public final class SdkPreferences {

    private static final String NAME = "tdga_preferences";
    private static final String FIRST_LAUNCH_TIME = "firstLaunchTime";

    /**
     * Loads the SDK's preferences early, so the first read doesn't wait on the disk.
     */
    public static void init(Context context) {
        preferences(context);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getFirstLaunchTime(Context context) {
        // 0 means no first launch time has been stored yet.
        return preferences(context).getLong(FIRST_LAUNCH_TIME, 0L);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        // apply updates memory at once, so a read right after sees the new time.
        preferences(context).edit().putLong(FIRST_LAUNCH_TIME, time).apply();
    }
}
