/*
 * Lazily builds the SDK's Handler on TalkingDataGA's message thread; it routes screen messages to
 * SessionTracker, queues event messages, and runs EventQueue.send after every message, posted
 * Runnables included.
 */
package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.Message;

import com.tendcloud.tenddata.TalkingDataGA;

/**
 * The SDK's one Handler, on the message thread. After each message it sends what is queued.
 */
public final class HandlerProvider {

    private static Handler handler;

    /**
     * Synchronized so concurrent first callers share one Handler; SessionTracker's removeCallbacks
     * only finds Runnables posted to this same Handler.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(TalkingDataGA.messageThread.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // super runs a posted Runnable or handleMessage; sending after it means
                    // END_SESSION or a no-op post also flushes the queue.
                    super.dispatchMessage(msg);
                    EventQueue.send();
                }

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            SessionTracker.onResume();
                            break;
                        case 2:
                            SessionTracker.onPause((String) msg.obj);
                            break;
                        // put overwrites stage and time on that same object, so the SUCCESS event
                        // keeps the request's order, amounts, session and account.
                        case 7:
                            // the pending request's own message; its queued REQUEST stays as it was
                            ((SdkEvent) msg.obj)
                                    .put("stage", VirtualCurrencyMessage.ChargeStage.SUCCESS.name())
                                    .put("time", System.currentTimeMillis());
                            // falls through
                        case 5:
                        case 6:
                        case 8:
                            EventQueue.add((SdkEvent) msg.obj);
                            break;
                        // Other codes are ignored, though dispatchMessage still sends.
                        default:
                            break;
                    }
                }
            };
        }
        return handler;
    }
}
