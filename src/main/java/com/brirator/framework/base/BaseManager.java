/*
 * Discovers, loads and drives plugin agents for one kind of plugin; a subclass sets the plugin
 * package and base class through initSetPluginsPackagePath in its init. The expected order is
 * applicationAttachBaseContext, which scans class names, instantiates agents and forwards the
 * call. Next comes applicationOnCreate, which forwards and then drops every agent outside the main
 * process, and then activityOnCreate, which starts each agent once and forwards. Later activity
 * callbacks reach only agents whose isInitFinish is true. mAgentList is the shared state that
 * every fan-out reads, and two one-shot flags keep loading and starting from repeating.
 */
package com.brirator.framework.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.brirator.framework.LySdk;
import com.brirator.framework.utils.AppUtils;
import com.brirator.framework.utils.ClassTool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：插件容器管理
 */
public abstract class BaseManager {

    protected String mPluginsPackagePath;
    protected boolean mIsSupportMultipleProcess = false;
    /**
     * The base type a discovered class must extend to be instantiated; getAgent dereferences it,
     * so it must be set before agents load.
     */
    protected Class mBaseAgentClass;

    protected List<String> mAgentClassNameList = new ArrayList<>();
    protected List<BaseAgent> mAgentList = new ArrayList<>();

    /**
     * Guards the loading step in initAgentList(); it is set even when no class names were found.
     */
    protected boolean mInitAgentList = false;
    /**
     * Guards initAgentList(Activity) so that agent init runs at most once per manager.
     */
    protected boolean mIsInitedAgent = false;

    public BaseManager() {
    }

    protected final void initSetPluginsPackagePath(String pluginsPackagePath, Class baseAgentClass) {
        this.mPluginsPackagePath = pluginsPackagePath;
        this.mBaseAgentClass = baseAgentClass;
    }

    /**
     * 描述：初始化当前管理
     */
    public void init() {
    }

    public boolean isSupportMultipleProcess() {
        return mIsSupportMultipleProcess;
    }

    protected final void initClassNameList(Context activity) {
        // With no package path set, the previous name list is left untouched and nothing is
        // scanned.
        if (TextUtils.isEmpty(mPluginsPackagePath)) {
            return;
        }

        mAgentClassNameList.clear();
        List<String> classNames = ClassTool.findPackageClass(LySdk.getInstance().getClassLoader(), mPluginsPackagePath);
        for (String className : classNames) {
            // Names containing $ (nested and anonymous classes) or _ are skipped, and of the rest
            // only names containing Agent are kept. For example, FooAgent is kept, FooAgent$1 and
            // Foo_Agent are skipped, and FooHelper is ignored.
            if (className.contains("$")
                    || className.contains("_")) {
                continue;
            }
            if (className.contains("Agent")) {
                mAgentClassNameList.add(className);
            }
        }
    }

    protected void initAgentList() {
        if (mInitAgentList) {
            return;
        }
        // The flag is set before the empty check, so class names added later with
        // addAgentClassName are never loaded by this manager.
        mInitAgentList = true;
        if (mAgentClassNameList == null || mAgentClassNameList.size() == 0) {
            return;
        }

        ClassLoader classLoader = LySdk.getInstance().getClassLoader();
        for (String className : mAgentClassNameList) {
            try {
                Class clazz = classLoader.loadClass(className);
                BaseAgent agent = getAgent(clazz);
                if (agent != null) {
                    addAgent(agent);
                    // One multi-process agent is enough to make the manager report multi-process
                    // support.
                    mIsSupportMultipleProcess |= agent.isSupportMultipleProcess();
                }
            } catch (Exception e) {
                // A class that fails to load or build is logged and skipped, and the remaining
                // classes still load.
                e.printStackTrace();
            }
        }
    }

    public void addAgentClassName(String agentClassName) {
        mAgentClassNameList.add(agentClassName);
    }

    public void addAgent(BaseAgent targetAgent) {
        mAgentList.add(targetAgent);
    }

    public BaseAgent getAgent(Class agentClass) {
        if (mBaseAgentClass.isAssignableFrom(agentClass)) {
            try {
                // A public static no-argument getInstance is tried first, so singleton agents are
                // shared. If it is missing, not static, or throws, the failure is swallowed and a
                // fresh instance is built with the no-argument constructor.
                Method method = agentClass.getMethod("getInstance");
                return (BaseAgent) method.invoke(null);
            } catch (Exception e) {
            }
            try {
                return (BaseAgent) agentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A class not assignable to mBaseAgentClass gives null, which initAgentList skips.
        return null;
    }

    public BaseAgent getAgentByName(String agentName) {
        synchronized (this) {
            try {
                for (BaseAgent agent : mAgentList) {
                    // Matching is case-insensitive and the first match in load order wins. A null
                    // agentName throws inside the try when the list is non-empty, and the method
                    // then returns null.
                    if (agentName.equalsIgnoreCase(agent.getName())) {
                        return agent;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public void applicationAttachBaseContext(Application app, Context base) {
        // Names are scanned and agents instantiated before the call is forwarded, so every
        // discovered agent sees the attach call.
        initClassNameList(app);
        initAgentList();
        for (BaseAgent item : mAgentList) {
            item.applicationAttachBaseContext(app, base);
        }
    }

    public void applicationOnCreate(Application app) {
        for (BaseAgent item : mAgentList) {
            item.applicationOnCreate(app);
        }
        // Clearing happens after forwarding, so agents in other processes still get
        // applicationOnCreate. After that, every later call on this manager in such a process
        // reaches no agent.
        if (!AppUtils.isMainProcess()) {
            mAgentList.clear();
        }
    }

    public void initAgentList(Activity activity) {
        if (mIsInitedAgent) {
            return;
        }
        mIsInitedAgent = true;
        for (BaseAgent item : mAgentList) {
            // Agents already started, for example by calling onInitFinish themselves, are not
            // init-called again, and init's boolean result is not checked.
            if (!item.isInited()) {
                item.init(activity);
            }
        }
    }

    public void activityOnCreate(Activity activity) {
        // Starting agents here first lets an agent that calls onInitFinish inside init receive
        // onCreate in the same pass. Unlike the callbacks below, this loop has no try, so an
        // exception stops it.
        initAgentList(activity);
        for (BaseAgent item : mAgentList) {
            if (item.isInitFinish()) {
                item.onCreate(activity);
            }
        }
    }

    public void activityOnResume(Activity activity) {
        for (BaseAgent item : mAgentList) {
            // Each agent call is wrapped so that a Throwable from one agent is logged and the
            // remaining agents still run; the same guard repeats in every activity callback below.
            try {
                if (item.isInitFinish()) {
                    item.onResume(activity);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnPause(Activity activity) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onPause(activity);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnDestroy(Activity activity) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onDestroy(activity);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnStart(Activity activity) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onStart(activity);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnRestart(Activity activity) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onRestart(activity);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnStop(Activity activity) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onStop(activity);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnNewIntent(Activity activity, Intent intent) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onNewIntent(activity, intent);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnBackPressed(Activity activity) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onBackPressed(activity);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnConfigurationChanged(Activity ac, Configuration newConfig) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onConfigurationChanged(ac, newConfig);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onRestoreInstanceState(activity, savedInstanceState);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void activityOnSaveInstanceState(Activity activity, Bundle outState) {
        for (BaseAgent item : mAgentList) {
            try {
                if (item.isInitFinish()) {
                    item.onSaveInstanceState(activity, outState);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void init(Context context) {
    }

    public void onBecameForeground() {
    }

    public void onBecameBackground() {
    }
}
