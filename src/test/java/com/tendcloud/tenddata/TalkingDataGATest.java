/*
 * Checks init's body header and its firstLaunch event, the cases without internet or without
 * meta-data, and whether the device id holds.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.example.game.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class TalkingDataGATest extends SdkTest {

    @Test
    public void initSendsFirstLaunchOncePerInstall() throws Exception {
        TalkingDataGA.init(app, "app-1", "store");
        // the game starts again on the same install
        TalkingDataGA.initialized.set(false);
        TalkingDataGA.init(app, "app-1", "store");

        List<JSONObject> bodies = bodies();
        JSONObject body = bodies.get(0);
        assertEquals("app-1", body.getString("appId"));
        assertEquals("store", body.getString("channel"));
        assertEquals(TalkingDataGA.getDeviceId(app), body.getString("deviceId"));
        // The body's platform is TalkingDataGA.sPlatformType, which is expected here to be
        // PLATFORM_TYPE_NATIVE.
        assertEquals(TalkingDataGA.PLATFORM_TYPE_NATIVE, body.getInt("platform"));
        List<JSONObject> events = events();
        // Only firstLaunch: the restart sends no second one, and no Activity has resumed to start
        // a session.
        assertEquals(1, events.size());
        assertEquals("firstLaunch", events.get(0).getString("type"));
        assertEquals(TalkingDataGA.getDeviceId(app), events.get(0).getString("account"));
    }

    @Test
    public void initWithoutInternetKeepsNoIdsAndSendsNothing() throws Exception {
        // INTERNET is denied here after SdkTest granted it.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        TalkingDataGA.init(app, "app-1", "store");
        TalkingDataGA.trackEvent("level");

        // No app id is kept, so EventQueue.send posts nothing.
        assertNull(TalkingDataGA.getAppId());
        assertTrue(bodies().isEmpty());
    }

    @Test
    public void resumeWithoutAppIdInMetaDataLeavesSdkUninitialized() throws Exception {
        // No app id is put in the meta-data here, so the resume leaves the SDK uninitialized.
        Robolectric.buildActivity(GameActivity.class).setup();

        assertFalse(TalkingDataGA.isInitialized());
        assertTrue(bodies().isEmpty());
    }

    @Test
    public void deviceIdIsTheSameOnEveryCall() {
        String deviceId = TalkingDataGA.getDeviceId(app);

        assertNotNull(deviceId);
        // The id is stored on the first call and read back on the second.
        assertEquals(deviceId, TalkingDataGA.getDeviceId(app));
    }
}
