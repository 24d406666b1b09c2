/*
 * Holds the process-wide SDK state (application context, app id, channel, init flags, global
 * key/values) and turns public calls into messages posted to the handler from HandlerProvider.
 * Initialization comes either from manifest meta-data or from explicit arguments. It may register
 * an activity lifecycle tracker; once that succeeds, the manual onResume and onPause calls return
 * without doing anything. After init, resume, pause and custom events each post a message with
 * their own what code. Custom events first have the global key/values merged into their
 * parameters.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.game.ActivityLifecycleTracker;
import com.tendcloud.tenddata.game.CustomEventMessage;
import com.tendcloud.tenddata.game.DeviceUtil;
import com.tendcloud.tenddata.game.EventQueue;
import com.tendcloud.tenddata.game.FirstLaunchEvent;
import com.tendcloud.tenddata.game.HandlerProvider;
import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.PermissionChecker;
import com.tendcloud.tenddata.game.SdkPreferences;
import com.tendcloud.tenddata.game.SdkSession;
import com.tendcloud.tenddata.game.SessionTracker;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TalkingDataGA {
    
    public static final int PLATFORM_TYPE_NATIVE = 0;
    public static final int PLATFORM_TYPE_COCOS2DX = 1;
    public static final int PLATFORM_TYPE_UNITY = 2;
    public static final int PLATFORM_TYPE_AIR = 3;
    public static final int PLATFORM_TYPE_PHONEGAP = 4;
    
    public static final boolean DEBUG = false;

    public static Context appContext;
    public static String appId;
    public static boolean firstLaunch = false;

    public static int sPlatformType = PLATFORM_TYPE_NATIVE;

    static final String TAG = "TDGA";
    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes.
     */
    public static final long SESSION_TIMEOUT_MS = 5 * 60 * 1000L;
    static String channelId;

    private static final String META_APP_ID = "TDGA_APP_ID";
    private static final String META_CHANNEL_ID = "TDGA_CHANNEL_ID";

    /**
     * Becomes true only at the end of init. The plain initializing flag is true while init runs,
     * and callers check both so that a call made during init is not rejected.
     */
    static AtomicBoolean initialized = new AtomicBoolean(false);
    public static boolean initializing = false;

    /**
     * Set only when reflective registration of ActivityLifecycleTracker succeeds. After that,
     * onResume and onPause return early.
     */
    private static boolean lifecycleCallbacksRegistered = false;

    /**
     * Started in the static initializer, so the thread is running as soon as the class is loaded.
     */
    public static HandlerThread messageThread = new HandlerThread("Controller Message Processing Thread");
    static {
        messageThread.start();
    }

    /**
     * A missing app id logs an error and returns without initializing. An empty channel gets a
     * fixed default. Any Throwable, including a missing package or a failure inside init, is
     * caught and only logged.
     */
    protected static void initFromManifest(Context context) {
    	
    	try {

            Logger.debug("TalkingDataGA.initSDK() Called.");

            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = appInfo.metaData;

            String appId = getMetaDataValue(bundle, META_APP_ID);
            String channelId = getMetaDataValue(bundle, META_CHANNEL_ID);
            if (TextUtils.isEmpty(appId)) {
                Logger.error(META_APP_ID + " not found in AndroidManifest.xml!");
                return;
            }
            if (TextUtils.isEmpty(channelId)) {
                channelId = "TalkingData";
            }

            init(context, appId, channelId);
        } catch (Throwable e) {
            Logger.error("Failed to load meta-data");
        }
    }

    // Case-insensitive lookup of a meta-data key; returns "" when absent
    private static String getMetaDataValue(Bundle bundle, String key) {
        // A match goes through String.valueOf, so a numeric meta-data value comes back as its
        // text. A present key with a null value comes back as "null", which is not empty. If keys
        // differ only in case, the first in keySet order wins.
        if (bundle != null) {
            for (String keyStr : bundle.keySet()) {
                if (keyStr.equalsIgnoreCase(key)) {
                    return String.valueOf(bundle.get(keyStr));
                }
            }
        }
        return "";
    }
    
    public static void noOp() {
    }
    
    public static final void initApp(Context context, String source) {
        postMessage(context, source, 1);
    }
    
    public static final void pauseActivity(Context context, String source) {
        postMessage(context, source, 2);
    }
    
    /**
     * Stores the application context on every call, so appContext is set even when init has not
     * run.
     */
    private static final void postMessage(Context context, String source, int messageWhat) {
        appContext = context.getApplicationContext();
        Handler defaultHandler = HandlerProvider.getHandler();
        defaultHandler.sendMessage(Message.obtain(
                defaultHandler,
                messageWhat,
                source));
    }
    
    
    /**
     * The class lock plus the initialized check make repeated calls no-ops. Concurrent callers
     * wait on the lock until the first call has finished.
     */
    public static synchronized void init(Context context, String appId, String channelId) {
        if (!initialized.get()) {

            Logger.info("Init SDK Version:", "2.1.0.41", "   APPID:", appId, "   Channel:", channelId);

            appContext = context.getApplicationContext();

            initializing = true;

            // Without INTERNET only the appId and channelId assignment and the lifecycle
            // registration are skipped. The rest below still runs, and initialized still becomes
            // true.
            if (!PermissionChecker.hasPermission(context, "android.permission.INTERNET")) {
                Logger.error("stop working...application do not have permission to send data, " +
                        "you must add <uses-permission android:name=\"android.permission.INTERNET\"/> to your AndroidManifest.xml.");
            } else {

                TalkingDataGA.appId = appId;
                TalkingDataGA.channelId = channelId;

                // Registration happens only on API 14 or newer and only when the context is an
                // Activity. If reflection fails, the stack trace is printed and the flag stays
                // false, so manual onResume and onPause keep working.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (context instanceof Activity)) {
                    try {

                        // register lifecycle callbacks via reflection
                        Application app = ((Activity) context).getApplication();

                        Method m = app.getClass().getMethod("registerActivityLifecycleCallbacks", Application.ActivityLifecycleCallbacks.class);
                        m.invoke(app, new ActivityLifecycleTracker());

                        lifecycleCallbacksRegistered = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            SdkPreferences.init(appContext);
            
            long now = System.currentTimeMillis();

            TDGAAccount.currentAccount = TDGAAccount.load(appContext);
            // A stored first-launch time of 0 means none was ever recorded. The event is queued
            // and the time saved, so later inits skip this. firstLaunch stays true for the rest of
            // the process.
            if (SdkPreferences.getFirstLaunchTime(appContext) == 0L) {
                EventQueue.add(new FirstLaunchEvent());
                SdkPreferences.setFirstLaunchTime(appContext, now);
                firstLaunch = true;
            }

            SessionTracker.start();

            Logger.info("TDGA Initialized Completed.");

            initializing = false;

            // Set last, so any caller that sees isInitialized() as true finds the account,
            // preferences and session tracker already set up.
            initialized.set(true);

            Handler defaultHandler = HandlerProvider.getHandler();
            // Code 100 carries no object.
            defaultHandler.sendMessage(Message.obtain(
                    defaultHandler,
                    100));
        }
    }

    public static final void onResume(Activity activity) {
        try {
            if (lifecycleCallbacksRegistered) {
                return;
            }
            // A failed manifest init does not stop the resume message below from being posted,
            // because initApp does not check initialization.
            if (!isInitialized() && !initializing) {
                initFromManifest(activity);
            }
            Logger.debug("TalkingDataGA.onResume Called.");
            initApp(activity.getApplicationContext(), activity.getLocalClassName());
        } catch (Exception e) {
            Logger.error("TalkingDataGA.onResume", e.getMessage());
        }
    }

    protected static final void onResume(Activity activity, String appId, String channelId) {
        
        // An empty app id is rejected before any state is touched, unlike the manifest variant,
        // which logs and returns later.
        if (TextUtils.isEmpty(appId)) {
            Logger.error("APP ID not allow empty. Please check it.");
            return;
        }

        try {
            if (lifecycleCallbacksRegistered) {
                return;
            }
            if (!isInitialized() && !initializing) {
            	init(activity, appId, channelId);
            }
            Logger.debug("TalkingDataGA.onResume Called.");
            initApp(activity.getApplicationContext(), activity.getLocalClassName());
        } catch (Exception e) {
            Logger.error("TalkingDataGA.onResume", e.getMessage());
        }
    }

    public static final void onPause(Activity activity) {
        try {
            if (lifecycleCallbacksRegistered) {
                return;
            }
            // Unlike onResume, pause never starts initialization; it just logs and returns.
            if (!isInitialized() && !initializing) {
                Logger.error("SDK not initialized. In TalkingDataGA.onPause()");
                return;
            }
            Logger.debug("TalkingDataGA.onPause Called.");
            pauseActivity(activity.getApplicationContext(), activity.getLocalClassName());
        } catch (Exception e) {
            Logger.error("TalkingDataGA.onPause", e.getMessage());
        }
    }

    /**
     * Has no lifecycleCallbacksRegistered check, so it ends the session and then stops the tracker
     * in either mode.
     */
    public static final void onKill() {
        try {
            if (!isInitialized() && !initializing) {
                Logger.error("SDK not initialized. In TalkingDataGA.onKill()");
                return;
            }
            SdkSession.end();
            SessionTracker.stop();
        } catch (Exception e) {
            Logger.error("TalkingDataGA onKill() : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static final String getAppId() {
        return appId;
    }

    public static final Context getAppContext() {
        return appContext;
    }
    
    public static final String getChannelId() {
        return channelId;
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    protected static  String getDeviceId() {
        // Returns null until some call has stored the application context.
        if (appContext != null) {
            return DeviceUtil.getDeviceId(appContext);
        }
        return null;
    }
    
    public static String getDeviceId(Context context) {
        Logger.debug("TalkingDataGA.getDeviceId Called.");
        if (context == null) {
            return null;
        }
        return DeviceUtil.getDeviceId(context);
    }

    public static String legacyStub() {
        Log.d(TAG, "null method called");
        return null;
    }

    public static void onEvent(String eventId, Map parameters) {

        try {
            // Delegates with the stored appContext, which init sets before initializing becomes
            // true.
            if (!isInitialized() && !initializing) {
                Logger.error("SDK not initialized. In TalkingDataGA.onEvent()");
                return;
            }

            onEvent(appContext, eventId, parameters);

        } catch (Exception e) {
            Logger.error("TalkingDataGA.onEvent", e.getMessage());
        }
    }

    /**
     * Passes null parameters, so only the global key/values, if any, are sent.
     */
    public static void trackEvent(String eventName) {
        onEvent(eventName, null);
    }

    private static void onEvent(Context context, String eventId, Map parameters) {
        try {
            Logger.debug("TalkingDataGA.onEvent Called.");
            
            if (TextUtils.isEmpty(eventId)) {
                Logger.error("onEvent(). event id is empty.");
                return;
            }
            
            // Each event also refreshes the stored application context.
            appContext = context.getApplicationContext();
            
            // merge global key/values with the event's own parameters (event's win)
            if (globalKV.size() > 0) {
                // Example: global {a=1, b=2} merged with event {b=9} gives {a=1, b=9}. The TreeMap
                // sorts keys, so keys of mixed types or null keys throw here, and the catch below
                // logs the error and drops the event. With no globals, the caller's map, possibly
                // null, is passed as it is.
                Map newParams = new TreeMap();
                newParams.putAll(globalKV);
                if (parameters != null && parameters.size() > 0) {
                    newParams.putAll(parameters);
                }
                parameters = newParams;
            } 
            
            final Handler defaultHandler = HandlerProvider.getHandler();
            // Code 5. The session and account are captured when this method is called, not when
            // the message is handled.
            defaultHandler.sendMessage(Message.obtain(
                    defaultHandler,
                    5,
                    new CustomEventMessage(
                            SdkSession.current,
                            TDGAAccount.currentAccount,
                            eventId,
                            parameters)
            ));

        } catch (Exception e) {
            Logger.error("TalkingDataGA.onEvent", e.getMessage());
        }
    }

    /**
     * Since TreeMap.put rejects a null key with NullPointerException and this method has no catch,
     * that exception reaches the caller. The map is not synchronized.
     */
    public static void setGlobalKV(String key, Object value) {
        globalKV.put(key, value);
    }
    
    public static void removeGlobalKV(String key) {
        globalKV.remove(key);
    }

    /**
     * Sorted map of key/values added to every custom event's parameters. It is filled by
     * setGlobalKV and read in the private onEvent.
     */
    protected static final Map globalKV = new TreeMap();
}
