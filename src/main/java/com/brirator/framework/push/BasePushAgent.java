package com.brirator.framework.push;

import com.brirator.framework.base.BaseAgent;

/**
 * 推送代理基类。
 */
public abstract class BasePushAgent extends BaseAgent {
}
