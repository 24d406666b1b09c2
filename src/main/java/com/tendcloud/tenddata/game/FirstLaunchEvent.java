package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;

public final class FirstLaunchEvent extends SdkEvent {

    public FirstLaunchEvent() {
        super("firstLaunch", SdkSession.current, TDGAAccount.currentAccount, TDGAMission.currentMission);
    }
}
