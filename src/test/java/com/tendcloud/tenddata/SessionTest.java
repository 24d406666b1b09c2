/*
 * startGame inits with the Application and then resumes the screen; sdkThreadFor moves
 * Robolectric's clock between pause and resume to check the session and page events.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.game.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * Screens reported by hand: init got no Activity, so the game's own calls report. The lifecycle
 * callbacks are played by GameActivityTest.
 */
public class SessionTest extends SdkTest {

    private ActivityController<GameActivity> startGame() {
        TalkingDataGA.init(app, "app-1", "store");
        // setup runs create, start and resume, so the session opens here and the page's timing
        // starts.
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    @Test
    public void resumePauseResumeKeepsOneSessionAndReportsThePage() throws Exception {
        ActivityController<GameActivity> game = startGame();
        sdkThreadFor(Duration.ofSeconds(3));
        game.pause();
        // Four minutes paused ends nothing, so the test expects SESSION_TIMEOUT_MS to be longer.
        sdkThreadFor(Duration.ofMinutes(4));
        game.resume();

        List<JSONObject> starts = events("sessionStart");
        List<JSONObject> pages = events("page");
        assertEquals(1, starts.size());
        assertEquals(1, pages.size());
        assertTrue(events("sessionEnd").isEmpty());
        assertEquals(GameActivity.class.getName(), pages.get(0).getString("name"));
        // Three seconds resumed, within 100 ms.
        assertEquals(3000, pages.get(0).getLong("duration"), 100);
        assertEquals(starts.get(0).getString("session"), pages.get(0).getString("session"));
    }

    @Test
    public void pauseLongerThanTimeoutEndsSessionAndResumeStartsNewOne() throws Exception {
        ActivityController<GameActivity> game = startGame();
        sdkThreadFor(Duration.ofSeconds(10));
        game.pause();
        // One millisecond past the timeout lets END_SESSION run.
        sdkThreadFor(Duration.ofMillis(TalkingDataGA.SESSION_TIMEOUT_MS + 1));
        game.resume();

        List<JSONObject> starts = events("sessionStart");
        List<JSONObject> ends = events("sessionEnd");
        assertEquals(1, ends.size());
        assertEquals(starts.get(0).getString("session"), ends.get(0).getString("session"));
        // The session began at the resume, ran 10000 ms to the pause and ended SESSION_TIMEOUT_MS
        // later.
        assertEquals(10000 + TalkingDataGA.SESSION_TIMEOUT_MS, ends.get(0).getLong("duration"), 100);
        assertEquals(2, starts.size());
        // The resume after the end opens a fresh session with a new id.
        assertNotEquals(starts.get(0).getString("session"), starts.get(1).getString("session"));
    }

    @Test
    public void onKillEndsSessionAndStopsTracking() throws Exception {
        // Called before init, this ends no session: only one sessionEnd is expected in all.
        TalkingDataGA.onKill();
        ActivityController<GameActivity> game = startGame();
        // Ends the session that the resume opened.
        TalkingDataGA.onKill();
        assertEquals(1, events("sessionEnd").size());

        game.pause();
        // Ten minutes after the pause no second end arrives, since tracking has stopped, yet the
        // pause still queued its page.
        sdkThreadFor(Duration.ofMinutes(10));
        assertEquals(1, events("sessionEnd").size());
        assertEquals(1, events("page").size());
    }
}
