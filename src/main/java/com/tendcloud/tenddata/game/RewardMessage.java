/*
 * Builds a reward event with an amount and a reason added to the common keys; the mission is
 * passed in, not read from TDGAMission.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;

public final class RewardMessage extends SdkEvent {

    public RewardMessage(SdkSession session, TDGAAccount account, TDGAMission mission,
            double virtualCurrencyAmount, String reason) {
        super("reward", session, account, mission);
        put("amount", virtualCurrencyAmount);
        put("reason", reason);
    }
}
