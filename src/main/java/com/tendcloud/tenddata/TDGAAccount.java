/*
 * Wraps the account id events carry; load takes it from DeviceUtil, so it is the same on every
 * load of one install.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import com.tendcloud.tenddata.game.DeviceUtil;

/**
 * The player's account: this install's, its id the device id.
 */
public final class TDGAAccount {

    public static TDGAAccount currentAccount;

    public final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    static TDGAAccount load(Context context) {
        return new TDGAAccount(DeviceUtil.getDeviceId(context));
    }
}
