package com.elvatix.adunion.core.model;

import java.util.List;

/**
 * A union ad position and its channels, in the order they are tried.
 */
public class AdPositionMeta {
    public final String auPosId;
    public final List<AdPosition> adPositionList;

    public AdPositionMeta(String auPosId, List<AdPosition> adPositionList) {
        this.auPosId = auPosId;
        this.adPositionList = adPositionList;
    }
}
