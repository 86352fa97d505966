/*
 * Stand-in for VirtualAPK's PluginContentResolver (com.didi.virtualapk.internal): a ContentResolver
 * that would route plug-in providers. No plug-in provider is known here, so it hands every provider
 * request to the host's own resolver.
 */
package com.didi.virtualapk.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;

public class PluginContentResolver extends ContentResolver {
    private final ContentResolver mBase;

    public PluginContentResolver(Context context) {
        super(context);
        mBase = context.getContentResolver();
    }

    @Override
    protected IContentProvider acquireProvider(Context context, String name) {
        return mBase.acquireProvider(name);
    }

    @Override
    protected IContentProvider acquireUnstableProvider(Context context, String name) {
        return mBase.acquireUnstableProvider(name);
    }

    @Override
    public boolean releaseProvider(IContentProvider provider) {
        return mBase.releaseProvider(provider);
    }

    @Override
    public boolean releaseUnstableProvider(IContentProvider provider) {
        return mBase.releaseUnstableProvider(provider);
    }

    @Override
    public void unstableProviderDied(IContentProvider provider) {
        mBase.unstableProviderDied(provider);
    }
}
