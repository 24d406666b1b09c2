/*
 * Builds an event of type event with the caller's id and parameters, tagged with whatever mission
 * is current when it is built.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;

import org.json.JSONObject;

import java.util.Map;

public final class CustomEventMessage extends SdkEvent {

    public CustomEventMessage(SdkSession session, TDGAAccount account, String eventId, Map parameters) {
        super("event", session, account, TDGAMission.currentMission);
        put("id", eventId);
        // The map is copied into JSON here, so later changes to it don't reach the event; a null
        // map leaves params out.
        put("params", parameters == null ? null : new JSONObject(parameters));
    }
}
