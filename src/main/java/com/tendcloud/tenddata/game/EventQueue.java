/*
 * Holds events as JSON strings and posts them in batches; the handler calls send after every
 * message, so a batch that failed is tried again on the next one. send copies the list under the
 * lock and posts outside it, so adds aren't held up by the network.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting for the collector. Each is turned to JSON as it is added, so a later change to
 * its message doesn't reach it.
 */
public final class EventQueue {

    /**
     * SdkTest points this at its local collector's port.
     */
    public static String serverUrl = "http://localhost:8099/";

    private static final List<String> events = new ArrayList<String>();

    public static void add(SdkEvent event) {
        synchronized (events) {
            events.add(event.json.toString());
        }
    }

    /**
     * Posts every queued event in one body. They are dropped only when the collector answers 200,
     * and nothing is sent while there is no app id.
     */
    static void send() {
        String appId = TalkingDataGA.getAppId();
        List<String> batch;
        synchronized (events) {
            // With no app id the queue is kept, not cleared, so events added earlier go out with
            // the first send after the id is set.
            if (appId == null || events.isEmpty()) {
                return;
            }
            batch = new ArrayList<String>(events);
        }
        try {
            JSONArray array = new JSONArray();
            for (String event : batch) {
                // Each string is parsed back so the body nests event objects rather than quoted
                // strings.
                array.put(new JSONObject(event));
            }
            JSONObject body = new JSONObject()
                    .put("appId", appId)
                    .put("channel", TalkingDataGA.getChannelId())
                    .put("deviceId", DeviceUtil.getDeviceId(TalkingDataGA.getAppContext()))
                    .put("platform", TalkingDataGA.sPlatformType)
                    .put("events", array);

            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // doOutput makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status == 200) {
                synchronized (events) {
                    // Only the sent prefix is removed: with three sent and one added during the
                    // POST, subList(0, 3) clears the three and the new one waits for the next
                    // send.
                    events.subList(0, batch.size()).clear();
                }
            } else {
                Logger.error("Events not accepted, HTTP", String.valueOf(status));
            }
        } catch (Exception e) {
            Logger.error("Failed to send events:", e.getMessage());
        }
    }
}
