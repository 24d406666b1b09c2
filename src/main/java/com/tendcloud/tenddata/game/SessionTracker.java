/*
 * Runs on the SDK handler thread: onResume cancels any pending end and opens a session if none is
 * current; onPause queues a page event timed from the last resume.
 */
package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.SystemClock;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * Turns screen resumes and pauses (messages 1 and 2) into sessions and page events. Once started,
 * a pause ends the session unless a resume comes within the session timeout.
 */
public final class SessionTracker {

    /**
     * Kept as one instance: removeCallbacks matches by identity, and a new method reference each
     * time would miss the one already posted.
     */
    private static final Runnable END_SESSION = SdkSession::end;

    private static volatile boolean started = false;
    private static long resumedAt;

    public static void start() {
        started = true;
    }

    public static void stop() {
        started = false;
        Handler handler = HandlerProvider.getHandler();
        handler.removeCallbacks(END_SESSION);
        // the handler sends what is queued after each message it runs
        handler.post(TalkingDataGA::noOp);
    }

    static void onResume() {
        HandlerProvider.getHandler().removeCallbacks(END_SESSION);
        if (SdkSession.current == null) {
            SdkSession.current = new SdkSession();
            EventQueue.add(new SdkEvent("sessionStart", SdkSession.current));
        }
        // The page duration runs from here: resumed at 5000 and paused at 8000 gives 3000.
        resumedAt = SystemClock.elapsedRealtime();
    }

    static void onPause(String screen) {
        // With no current session the page event has no session key.
        EventQueue.add(new SdkEvent("page", SdkSession.current)
                .put("name", screen)
                .put("duration", SystemClock.elapsedRealtime() - resumedAt));
        if (started) {
            HandlerProvider.getHandler().postDelayed(END_SESSION, TalkingDataGA.SESSION_TIMEOUT_MS);
        }
    }
}
