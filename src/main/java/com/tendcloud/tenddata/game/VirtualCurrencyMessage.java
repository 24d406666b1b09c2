/*
 * Builds a charge event with the order details and the stage name; the handler later turns a
 * pending request's object into its SUCCESS event.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;

public final class VirtualCurrencyMessage extends SdkEvent {

    public enum ChargeStage {
        REQUEST, SUCCESS
    }

    public VirtualCurrencyMessage(SdkSession session, TDGAAccount account, TDGAMission mission,
            String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType, ChargeStage stage) {
        super("charge", session, account, mission);
        // stage must not be null, since its name() is read.
        put("stage", stage.name());
        put("orderId", orderId);
        put("iapId", iapId);
        // A NaN or infinite amount is logged by put and left out.
        put("currencyAmount", currencyAmount);
        put("currencyType", currencyType);
        put("virtualCurrencyAmount", virtualCurrencyAmount);
        put("paymentType", paymentType);
    }
}
