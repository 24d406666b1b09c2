/*
 * Reads or creates the install's device id in the SDK's preferences file.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtil {

    private static final String DEVICE_ID = "deviceId";

    /**
     * A random id made on the first call and kept in the SDK's preferences, so it holds for the
     * whole install.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = SdkPreferences.preferences(context);
        String deviceId = preferences.getString(DEVICE_ID, null);
        // The method is synchronized, so two first calls can't each store a different id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply updates memory at once and the disk later, so the next call already reads this
            // id.
            preferences.edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
