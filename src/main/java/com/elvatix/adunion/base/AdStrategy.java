/*
 * Base for strategies that step through an ad type's positions in order. The constructor takes the
 * position list and its size from the meta. tryPosition hands one entry to the subclass's
 * loadPosition, and advance moves currentIndex forward, wrapping to zero, before trying again.
 * Subclasses set the ready flag through markReady and markNotReady, and callers read it with
 * isReady.
 */
package com.elvatix.adunion.base;

import android.util.Log;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;

import java.util.List;

/**
 * 广告策略器
 * 控制广告列表轮训
 */
public abstract class AdStrategy {

    /**
     * 广告类型实体
     */
    protected AdPositionMeta meta;
    /**
     * 广告位置集合
     */
    protected List<AdPosition> positions;
    /**
     * 当前加载广告平台的索引号
     */
    protected int currentIndex = 0;
    /**
     * 当前广告的重试次数.尝试加载次数
     */
    protected int retryCount = 0;
    /**
     * 广告平台总数
     */
    protected int positionCount = 0;

    /**
     * Flag indicating whether or not an ad is ready to be displayed.
     */
    protected boolean ready = false;

    /**
     * 广告策略器
     *
     * @param meta
     */
    public AdStrategy(AdPositionMeta meta) {
        this.meta = meta;
        // When meta is null, positions stays null and positionCount stays 0, so tryPosition does
        // nothing.
        if (meta != null) {
            this.positions = meta.adPositionList;
            this.positionCount = positions.size();
        }
    }

    /**
     * 判断是否有广告位置
     *
     * @return
     */
    protected boolean hasPositions() {
        return positions != null && !positions.isEmpty();
    }

    /**
     * 加载指定索引的广告位置
     *
     * @param index
     */
    protected void tryPosition(int index) {
        if (hasPositions()) {
            // index must lie in 0 to size - 1, or get throws.
            AdPosition position = positions.get(index);
            Log.i("strategy", "index className =" + position + ", index =" + index);
            loadPosition(position);
        }
    }

    /**
     * 加载指定广告位置
     *
     * @param position
     */
    protected abstract void loadPosition(AdPosition position);


    /**
     * 控制轮训
     */
    protected void advance() {
        currentIndex++;
        // With three positions and currentIndex at 2, the increment gives 3, which wraps to 0, so
        // index 0 is tried next.
        if (currentIndex >= positionCount) {//轮完了重新开始
            currentIndex = 0;
        }
        tryPosition(currentIndex);
    }

    public boolean isReady() {
        return ready;
    }

    protected void markNotReady() {
        ready = false;
    }

    protected void markReady() {
        ready = true;
    }
}
