package com.elvatix.adunion.core.model;

/**
 * One channel of a union ad position: the channel (platform id) and its own position id.
 */
public class AdPosition {
    public final String platformName;
    public final String positionId;
    public final String auPositionId;

    public AdPosition(String platformName, String positionId, String auPositionId) {
        this.platformName = platformName;
        this.positionId = positionId;
        this.auPositionId = auPositionId;
    }

    /** The key of the channel's ad instance: one per union position and channel position. */
    public String getUnionKey() {
        return auPositionId + "_" + platformName + "_" + positionId;
    }

    @Override
    public String toString() {
        return "AdPosition{platform=" + platformName + ", positionId=" + positionId + ", auPositionId=" + auPositionId + "}";
    }
}
