/*
 * Writes the SDK's debug log lines under the AU4399 tag, optionally with a sub-tag suffix, and
 * builds one-line summaries of ad load results that go through the plain log method. Every message
 * is written at debug level, and only when the base tag is loggable at VERBOSE.
 */
package com.elvatix.library.util;

import android.util.Log;

import com.elvatix.adunion.core.constant.PlatformIds;
import com.elvatix.adunion.core.model.AdPosition;

/**
 * Log tool
 */
public class AdLog {

    private static final String TAG = "AU4399";

    public static void log(String content) {
        // Android's default level for a tag is INFO, so nothing is written until this tag's level
        // is lowered to VERBOSE on the device.
        if (Log.isLoggable(TAG, Log.VERBOSE))
            Log.d(TAG, content);
    }

    public static void log(String subTag, String content) {
        String fullTag = TAG + "_" + subTag;
        // The check uses the base tag, not the full tag. So output under AU4399_Reward appears
        // whenever AU4399 itself is enabled.
        if (Log.isLoggable(TAG, Log.VERBOSE))
            Log.d(fullTag, content);
    }

    public static void successLog(String tag, AdPosition adPosition) {
        StringBuilder sb = new StringBuilder();
        sb.append("%s load success,");
        sb.append("platform=%s,");
        sb.append("auPosID=%s,");
        sb.append("realPosId=%s");

        // The string is always formatted before log() checks the level, and adPosition must not be
        // null.
        AdLog.log(String.format(sb.toString(),
                tag,
                PlatformIds.getPlatformName(adPosition.platformName),
                adPosition.auPositionId,
                adPosition.positionId));
    }


    public static void failedLog(String tag, int retryNumber, int index, AdPosition adPosition, String errorMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append("%s load error,");
        sb.append("retryNumber=%d,");
        sb.append("index=%d,");
        sb.append("platform=%s,");
        sb.append("auPosID=%s,");
        sb.append("realPosId=%s,");
        sb.append(" errorMessage=%s");


        // retryNumber and index fill the two %d slots, and errorMsg follows a leading space.
        AdLog.log(String.format(sb.toString(),
                tag,
                retryNumber,
                index,
                PlatformIds.getPlatformName(adPosition.platformName),
                adPosition.auPositionId,
                adPosition.positionId,
                errorMsg));
    }
}
