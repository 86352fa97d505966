/*
 * Single callback that receives an ad event id with its Bundle payload.
 */
package cn.m4399.ad.model.track;

import android.os.Bundle;

public interface AdEventListener {
    void onAdEvent(int msgId, Bundle data);
}
