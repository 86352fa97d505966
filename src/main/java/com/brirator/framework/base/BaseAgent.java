/*
 * Defines the default plugin agent: a name, two start-up flags, and empty lifecycle hooks that a
 * subclass overrides as needed. BaseManager calls init only when isInited is false, and it routes
 * activity callbacks and plugin API calls only when isInitFinish is true. An agent therefore
 * becomes active only once something calls onInitFinish, and the default init sets just the first
 * flag.
 */
package com.brirator.framework.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

/**
 * 描述：插件代理基类
 */
public abstract class BaseAgent {

    /**
     * Set when init starts; BaseManager reads it so that init is not called twice on the same
     * agent.
     */
    protected boolean mIsInited = false;
    protected boolean mIsInitFinish = false;

    /**
     * 描述：获取该代理名称
     *
     * @return 返回代理名称
     */
    public abstract String getName();

    /**
     * 描述：初始化代理
     *
     * @param context 传递一个 Activity 以进行初始化
     * @return 成功或失败
     */
    public boolean init(Activity context) {
        mIsInited = true;
        // Always reports success; BaseManager.initAgentList ignores the returned value.
        return true;
    }

    /**
     * 描述：是否已经开始初始化
     */
    public boolean isInited() {
        return mIsInited;
    }

    /**
     * 描述：是否已经初始化完成
     */
    public boolean isInitFinish() {
        return mIsInitFinish;
    }

    /**
     * 描述：可以在此代理上进行插件 API
     */
    public void onInitFinish() {
        // Sets both flags, so an agent that finishes without going through init is never
        // init-called later either.
        mIsInited = true;
        mIsInitFinish = true;
    }

    public void applicationAttachBaseContext(Application app, Context base) {

    }

    public void applicationOnCreate(Application app) {

    }

    public void onCreate(Activity context) {

    }

    public void onResume(Activity context) {

    }

    public void onPause(Activity context) {

    }

    public void onDestroy(Activity context) {

    }

    public void onStart(Activity context) {

    }

    public void onRestart(Activity context) {

    }

    public void onStop(Activity context) {

    }

    public void onNewIntent(Activity context, Intent intent) {

    }

    public void onBackPressed(Activity context) {

    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {

    }

    public void onRestoreInstanceState(Activity context, Bundle savedInstanceState) {

    }

    public void onSaveInstanceState(Activity context, Bundle outState) {

    }

    public boolean isSupportMultipleProcess() {
        // BaseManager ORs this value across all loaded agents, so a single agent returning true
        // sets the manager's flag.
        return false;
    }

    public List<String> getNecessaryPermissionList() {
        return null;
    }

    public List<String> getOptionalPermissionList() {
        return null;
    }
}
