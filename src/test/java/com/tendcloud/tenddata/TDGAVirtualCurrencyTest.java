/*
 * Checks charge and reward events: a request stays pending until its success, and calls made
 * before init leave no event.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class TDGAVirtualCurrencyTest extends SdkTest {

    @Test
    public void successCarriesThePendingRequestOnce() throws Exception {
        TalkingDataGA.init(app, "app-1", "store");
        // Queued as a REQUEST charge with every detail.
        TDGAVirtualCurrency.onChargeRequest("order-1", "gems", 6.0, "CNY", 60, "card");
        // a second request for the pending order is dropped
        TDGAVirtualCurrency.onChargeRequest("order-1", "gems", 12.0, "CNY", 120, "card");
        // The pending request becomes SUCCESS with the same details.
        TDGAVirtualCurrency.onChargeSuccess("order-1");
        TDGAVirtualCurrency.onChargeSuccess("order-1");

        List<JSONObject> charges = events("charge");
        // Three events: the request, its success and a bare success; the second request left none.
        assertEquals(3, charges.size());
        // The first two must match in every detail and differ only in stage.
        for (int i = 0; i < 2; i++) {
            JSONObject charge = charges.get(i);
            assertEquals(i == 0 ? "REQUEST" : "SUCCESS", charge.getString("stage"));
            assertEquals("order-1", charge.getString("orderId"));
            assertEquals("gems", charge.getString("iapId"));
            assertEquals(6.0, charge.getDouble("currencyAmount"), 0);
            assertEquals("CNY", charge.getString("currencyType"));
            assertEquals(60, charge.getDouble("virtualCurrencyAmount"), 0);
            assertEquals("card", charge.getString("paymentType"));
        }
        // the order is no longer pending: a bare success
        assertEquals("SUCCESS", charges.get(2).getString("stage"));
        assertEquals("order-1", charges.get(2).getString("orderId"));
        // A bare success has no iapId, since no pending request supplied one.
        assertFalse(charges.get(2).has("iapId"));
    }

    @Test
    public void rewardIsSentOnlyAfterInit() throws Exception {
        // These three calls come before init and are dropped; the test expects no charge and one
        // reward.
        TDGAVirtualCurrency.onReward(10, "early");
        TDGAVirtualCurrency.onChargeRequest("order-2", "gems", 6.0, "CNY", 60, "card");
        TDGAVirtualCurrency.onChargeSuccess("order-2");
        TalkingDataGA.init(app, "app-1", "store");
        TDGAVirtualCurrency.onReward(50, "quest");

        assertTrue(events("charge").isEmpty());
        List<JSONObject> rewards = events("reward");
        assertEquals(1, rewards.size());
        // Only the reward made after init arrives, with its amount and reason.
        assertEquals(50, rewards.get(0).getDouble("amount"), 0);
        assertEquals("quest", rewards.get(0).getString("reason"));
    }
}
