/*
 * Defines an SdkEvent named "firstLaunch", tied to the SdkSession.current read at construction.
 */
package com.tendcloud.tenddata.game;

public final class FirstLaunchEvent extends SdkEvent {

    public FirstLaunchEvent() {
        super("firstLaunch", SdkSession.current);
    }
}
