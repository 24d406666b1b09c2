/*
 * Reports virtual-currency purchases and rewards by building message objects stamped with the
 * current session, account and mission, then posting them with a numeric what code to the handler
 * from HandlerProvider. A charge request is posted at once and also kept by order id. A later
 * success for that id removes the stored message and posts it again with code 7. A success with no
 * stored request posts a message holding only the order id and the SUCCESS stage.
 */
package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;

import com.tendcloud.tenddata.game.HandlerProvider;
import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.RewardMessage;
import com.tendcloud.tenddata.game.SdkSession;
import com.tendcloud.tenddata.game.VirtualCurrencyMessage;

import java.util.HashMap;

public final class TDGAVirtualCurrency {

    /**
     * Requests awaiting their success call, keyed by order id. Entries leave only through
     * onChargeSuccess, so an order that never succeeds stays here for the life of the process.
     */
    private static HashMap<String, VirtualCurrencyMessage> pendingCharges = new HashMap<String, VirtualCurrencyMessage>();

    public static synchronized void onChargeRequest(
            final String orderId,
            final String iapId,
            final double currencyAmount,
            final String currencyType,
            final double virtualCurrencyAmount,
            final String paymentType) {

        Logger.debug("TDGAVirtualCurrency.onChargeRequest Called.");

        // Nothing is posted or stored before initialization, so a later success for this order
        // falls back to the partial message.
        if (!TalkingDataGA.isInitialized()) {
            Logger.error("SDK not initialized. TDGAVirtualCurrency.onChargeRequest()");
            return;
        }
        // A repeat request for an order that is still pending is dropped: no second message is
        // posted and the first stored message is kept.
        if (pendingCharges.containsKey(orderId)) {
            return;
        }

        Handler defaultHandler = HandlerProvider.getHandler();
        VirtualCurrencyMessage message = new VirtualCurrencyMessage(
                SdkSession.current,
                TDGAAccount.currentAccount,
                TDGAMission.currentMission,
                orderId,
                iapId,
                currencyAmount,
                currencyType,
                virtualCurrencyAmount,
                paymentType,
                VirtualCurrencyMessage.ChargeStage.REQUEST
        );
        defaultHandler.sendMessage(Message.obtain(
                defaultHandler,
                6,
                message));

        // Posting and storing both run under the class lock, so a concurrent onChargeSuccess for
        // the same id runs either wholly before the request or wholly after the entry exists.
        pendingCharges.put(
                orderId,
                message);
    }

    public static void onChargeSuccess(final String orderId) {

        Logger.debug("TDGAVirtualCurrency.onChargeSuccess Called.");

        if (!TalkingDataGA.isInitialized()) {
            Logger.error("SDK not initialized. TDGAVirtualCurrency.onChargeSuccess()");
            return;
        }
        VirtualCurrencyMessage message;

        // Uses the same lock as onChargeRequest, and releases it before posting so the handler
        // call runs outside the lock.
        synchronized (TDGAVirtualCurrency.class) {
            message = pendingCharges.remove(orderId);
        }
        if (message == null) {
            // no pending charge request found for this order id
            // send partial charge success message
            message = new VirtualCurrencyMessage(
                    SdkSession.current,
                    TDGAAccount.currentAccount,
                    TDGAMission.currentMission,
                    orderId,
                    null,
                    0.0,
                    null,
                    0.0,
                    null,
                    VirtualCurrencyMessage.ChargeStage.SUCCESS
            );
        }

        Handler defaultHandler = HandlerProvider.getHandler();
        defaultHandler.sendMessage(Message.obtain(
                defaultHandler,
                7,
                message));
    }

    /**
     * Rewards bypass the pending map and are posted at once with code 8.
     */
    public static void onReward(final double virtualCurrencyAmount, final String reason) {

        Logger.debug("TDGAVirtualCurrency.onReward Called.");

        if (!TalkingDataGA.isInitialized()) {
            Logger.error("SDK not initialized. TDGAVirtualCurrency.onReward");
            return;
        }
        RewardMessage message = new RewardMessage(
                SdkSession.current,
                TDGAAccount.currentAccount,
                TDGAMission.currentMission,
                virtualCurrencyAmount,
                reason
        );
        Handler defaultHandler = HandlerProvider.getHandler();
        defaultHandler.sendMessage(Message.obtain(
                defaultHandler,
                8,
                message));
    }
}
