/*
 * Calls TalkingDataGA after each super call; the tests drive these steps through Robolectric's
 * ActivityController.
 */
package com.example.game;

import android.app.Activity;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * The example: a plain game screen that reports itself to the SDK as a game does.
 */
public final class GameActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataGA.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataGA.onPause(this);
    }
}
