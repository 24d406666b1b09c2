/*
 * Writes SDK logs under one tag, joining the parts with spaces: error("Events not accepted, HTTP",
 * "500") logs "Events not accepted, HTTP 500".
 */
package com.tendcloud.tenddata.game;

import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

public final class Logger {

    private static final String TAG = "TDGA";

    public static void debug(String... parts) {
        // Info and error always log; debug only while TalkingDataGA.DEBUG is set.
        if (TalkingDataGA.DEBUG) {
            Log.d(TAG, TextUtils.join(" ", parts));
        }
    }

    public static void info(String... parts) {
        Log.i(TAG, TextUtils.join(" ", parts));
    }

    public static void error(String... parts) {
        Log.e(TAG, TextUtils.join(" ", parts));
    }
}
