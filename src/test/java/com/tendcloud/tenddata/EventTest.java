/*
 * Drives TalkingDataGA's custom-event calls and reads back what the collector got, filtered to
 * type event.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTest extends SdkTest {

    @Test
    public void eventsCarryGlobalKeysAndTheirOwnValuesWin() throws Exception {
        TalkingDataGA.init(app, "app-1", "store");
        TalkingDataGA.trackEvent("open");
        TalkingDataGA.setGlobalKV("level", 3);
        TalkingDataGA.setGlobalKV("mode", "hard");
        Map<String, Object> params = new HashMap<>();
        params.put("mode", "easy");
        params.put("item", "sword");
        TalkingDataGA.onEvent("buy", params);
        TalkingDataGA.removeGlobalKV("level");
        TalkingDataGA.trackEvent("quit");

        List<JSONObject> events = events("event");
        assertEquals("open", events.get(0).getString("id"));
        // No global keys are set yet and no parameters are given, so the first event has no
        // params.
        assertFalse(events.get(0).has("params"));
        // With no account set, events carry the device id as their account.
        assertEquals(TalkingDataGA.getDeviceId(app), events.get(0).getString("account"));
        // The caller's mode wins over the global one; level and item are merged in.
        assertEquals("{\"item\":\"sword\",\"level\":3,\"mode\":\"easy\"}",
                events.get(1).getJSONObject("params").toString());
        assertEquals("quit", events.get(2).getString("id"));
        // After removeGlobalKV only the global mode is left.
        assertEquals("{\"mode\":\"hard\"}", events.get(2).getJSONObject("params").toString());
        // Merging left the caller's map at its two entries.
        assertEquals(2, params.size());
    }

    @Test
    public void eventBeforeInitWithEmptyIdOrBadKeyIsDropped() throws Exception {
        // Dropped because it comes before init.
        TalkingDataGA.trackEvent("early");
        TalkingDataGA.init(app, "app-1", "store");
        TalkingDataGA.trackEvent("");
        TalkingDataGA.setGlobalKV("level", 3);
        Map<Object, Object> badKey = new HashMap<>();
        badKey.put(7, "seven");
        // A non-String key drops the whole event; the empty id above was dropped too.
        TalkingDataGA.onEvent("bad", badKey);

        assertTrue(events("event").isEmpty());
    }
}
