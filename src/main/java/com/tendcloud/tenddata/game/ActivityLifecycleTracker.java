/*
 * Forwards each Activity's resume to TalkingDataGA.initApp and each pause to pauseActivity, both
 * with the Activity's local class name; the other lifecycle steps do nothing.
 */
package com.tendcloud.tenddata.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * Registered by init when it gets an Activity: reports each screen's resume and pause, so the
 * game's own onResume/onPause calls aren't needed.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        // getLocalClassName drops the app's package prefix when the Activity is in that package,
        // and gives the full class name otherwise.
        TalkingDataGA.initApp(activity, activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TalkingDataGA.pauseActivity(activity, activity.getLocalClassName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
