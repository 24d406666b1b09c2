/*
 * Events copy missionId when they are built; a null mission or id leaves the mission key out.
 */
package com.tendcloud.tenddata;

/**
 * The mission the player is in. Events carry its id while one is set.
 */
public final class TDGAMission {

    public static TDGAMission currentMission;

    public String missionId;
}
