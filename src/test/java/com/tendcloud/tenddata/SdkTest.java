/*
 * Before each test, points EventQueue at a collector on a free local port, stops session tracking,
 * drains the SDK thread and clears the SDK's statics; the helpers drain the thread again and read
 * back what the collector received.
 */
package com.tendcloud.tenddata;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.tendcloud.tenddata.game.EventQueue;
import com.tendcloud.tenddata.game.SdkSession;
import com.tendcloud.tenddata.game.SessionTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Collector;

/**
 * Plays a fresh install of a game that holds INTERNET, with the SDK's static state reset and its
 * events going to the collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * Static, so one server serves every test; port 0 lets the system choose a free port.
     */
    private static Collector collector;
    protected Application app;

    @Before
    public void resetSdk() throws Exception {
        if (collector == null) {
            collector = new Collector(0);
        }
        EventQueue.serverUrl = "http://localhost:" + collector.server.getAddress().getPort() + "/";
        SessionTracker.stop();
        // Runs what stop posted while the previous test's state remains; anything it sends is
        // discarded when collector.bodies is cleared below.
        sdkThreadFor(Duration.ZERO);
        ((List<?>) field(EventQueue.class, "events").get(null)).clear();
        field(TalkingDataGA.class, "lifecycleCallbacksRegistered").set(null, false);
        TalkingDataGA.initialized.set(false);
        TalkingDataGA.appId = null;
        TalkingDataGA.globalKV.clear();
        SdkSession.current = null;
        collector.bodies.clear();
        app = RuntimeEnvironment.getApplication();
        // TalkingDataGATest denies this again to test init without internet.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Makes private SDK fields writable for the reset.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the SDK thread's work due within the given time, advancing the clock. */
    protected static void sdkThreadFor(Duration duration) {
        // idleFor also moves Robolectric's clock, so elapsedRealtime in session and page durations
        // advances by the same amount.
        shadowOf(TalkingDataGA.messageThread.getLooper()).idleFor(duration);
    }

    protected List<JSONObject> bodies() throws Exception {
        // The collector stores a body before it answers, and send waits for the status, so every
        // send run here is in collector.bodies when this returns.
        sdkThreadFor(Duration.ZERO);
        List<JSONObject> bodies = new ArrayList<>();
        for (String body : collector.bodies) {
            bodies.add(new JSONObject(body));
        }
        return bodies;
    }

    /** Every event the collector received, in order. */
    protected List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject body : bodies()) {
            JSONArray array = body.getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    protected List<JSONObject> events(String type) throws Exception {
        List<JSONObject> events = events();
        // optString gives an empty string for a missing type, so such events are filtered out.
        events.removeIf(event -> !type.equals(event.optString("type")));
        return events;
    }
}
