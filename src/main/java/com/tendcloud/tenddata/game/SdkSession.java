/*
 * A session is a random id plus a start on elapsedRealtime, which wall-clock changes don't affect.
 */
package com.tendcloud.tenddata.game;

import android.os.SystemClock;

import java.util.UUID;

public final class SdkSession {

    public static volatile SdkSession current;

    final String id = UUID.randomUUID().toString();
    final long start = SystemClock.elapsedRealtime();

    /**
     * Queues the current session's end with its duration and clears it. Without a session it
     * does nothing.
     */
    public static synchronized void end() {
        SdkSession session = current;
        if (session != null) {
            // Cleared before queuing, so a second end finds no session; a start at 1000 and an end
            // at 301000 give a duration of 300000.
            current = null;
            EventQueue.add(new SdkEvent("sessionEnd", session).put("duration", SystemClock.elapsedRealtime() - session.start));
        }
    }
}
