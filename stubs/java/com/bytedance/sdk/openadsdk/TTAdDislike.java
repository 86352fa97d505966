/*
 * Stand-in for the TouTiao ad SDK's dislike feature: the callback an ad's "×" reports to.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
