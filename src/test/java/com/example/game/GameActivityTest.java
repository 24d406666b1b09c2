/*
 * Checks the body's app id and channel and the order of events after one setup, pause and resume.
 */
package com.example.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.tendcloud.tenddata.SdkTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Plays the example game: its manifest names the app id (key in lower case, no channel), and the
 * SDK starts on the first resume and then tracks the screen through its lifecycle callbacks.
 */
public class GameActivityTest extends SdkTest {

    @Test
    public void gameStartsSdkFromManifestAndReportsEachScreenOnce() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("tdga_app_id", "game-app");
        // Puts the meta-data on the installed package's application info, as the manifest would
        // declare it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The pause's message queues the page event, and the handler sends it right after.
        game.pause().resume();

        JSONObject body = bodies().get(0);
        assertEquals("game-app", body.getString("appId"));
        // With no channel in the meta-data, the body carries TalkingData.
        assertEquals("TalkingData", body.getString("channel"));
        List<JSONObject> events = events();
        StringBuilder types = new StringBuilder();
        for (JSONObject event : events) {
            types.append(event.getString("type")).append(' ');
        }
        // Only one page event, although GameActivity's own onPause calls the SDK as well as the
        // lifecycle tracker.
        assertEquals("firstLaunch sessionStart page ", types.toString());
        assertEquals(GameActivity.class.getName(), events.get(2).getString("name"));
    }
}
