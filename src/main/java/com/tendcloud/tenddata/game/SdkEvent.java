/*
 * Subclasses add their own keys with put in their constructors; EventQueue.add then serializes the
 * JSON.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event bound for the collector, held as the JSON it is sent as.
 */
public class SdkEvent {

    final JSONObject json = new JSONObject();

    /**
     * An event of the SDK's own, for the current account and mission.
     */
    SdkEvent(String type, SdkSession session) {
        // Account and mission are read when the event is built, not when it is sent.
        this(type, session, TDGAAccount.currentAccount, TDGAMission.currentMission);
    }

    public SdkEvent(String type, SdkSession session, TDGAAccount account, TDGAMission mission) {
        put("type", type);
        put("time", System.currentTimeMillis());
        put("session", session == null ? null : session.id);
        put("account", account == null ? null : account.accountId);
        put("mission", mission == null ? null : mission.missionId);
    }

    /**
     * A null value leaves the key out.
     */
    SdkEvent put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.error("Bad value for", key, e.getMessage());
        }
        return this;
    }
}
