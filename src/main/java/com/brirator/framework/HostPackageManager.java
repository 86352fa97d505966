/*
 * Stands in for the platform PackageManager wherever the framework hands one out, answering almost
 * every query by forwarding it unchanged to the host application's real PackageManager. Only three
 * single-target lookups add behavior: resolveActivity, resolveService and resolveContentProvider
 * ask the host first and, when it returns null, ask LyPlugin.mPluginManager with the same
 * arguments. The list queries and every other method see only the host, so a component known
 * solely to the plugin manager can be found through a resolve method but not through the matching
 * query method. The only state is the wrapped host manager, captured once at construction.
 */
package com.brirator.framework;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstantAppInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.IntentFilterVerificationInfo;
import android.content.pm.KeySet;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VerifierDeviceIdentity;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.UserHandle;
import android.os.storage.VolumeInfo;

import java.util.List;

/**
 * Because the class is concrete, it must override every abstract PackageManager method of the SDK
 * it is built against; building against an SDK that adds abstract methods needs a matching
 * forwarding override for each.
 */
public class HostPackageManager extends PackageManager {
    /**
     * The host application's own PackageManager and the target of every forwarded call; it is
     * assigned only in the constructor and never replaced, so all calls on one instance reach the
     * same manager.
     */
    private PackageManager mHostPackageManager;

    /**
     * LyPlugin.mBaseContext must already be assigned before construction; if it is still null, the
     * getPackageManager call throws NullPointerException and no instance is created. The manager
     * is fetched once here rather than on each call.
     */
    public HostPackageManager() {
        mHostPackageManager = LyPlugin.mBaseContext.getPackageManager();
    }

    /**
     * A package name the host cannot find raises NameNotFoundException straight from the host
     * call; unlike resolveActivity, there is no plugin fallback for package lookups.
     */
    @Override
    public PackageInfo getPackageInfo(String s, int i) throws NameNotFoundException {
        return mHostPackageManager.getPackageInfo(s, i);
    }

    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int i) throws NameNotFoundException {
        return mHostPackageManager.getPackageInfo(versionedPackage, i);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] strings) {
        return mHostPackageManager.currentToCanonicalPackageNames(strings);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] strings) {
        return mHostPackageManager.canonicalToCurrentPackageNames(strings);
    }

    @Override
    public Intent getLaunchIntentForPackage(String s) {
        return mHostPackageManager.getLaunchIntentForPackage(s);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String s) {
        return mHostPackageManager.getLeanbackLaunchIntentForPackage(s);
    }

    @Override
    public int[] getPackageGids(String s) throws NameNotFoundException {
        return mHostPackageManager.getPackageGids(s);
    }

    @Override
    public int[] getPackageGids(String s, int i) throws NameNotFoundException {
        return mHostPackageManager.getPackageGids(s, i);
    }

    /**
     * The uid comes from the host's view of the named package; the flags value i is passed through
     * unchanged, as in every forwarded method here.
     */
    @Override
    public int getPackageUid(String s, int i) throws NameNotFoundException {
        return mHostPackageManager.getPackageUid(s, i);
    }

    @Override
    public PermissionInfo getPermissionInfo(String s, int i) throws NameNotFoundException {
        return mHostPackageManager.getPermissionInfo(s, i);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String s, int i) throws NameNotFoundException {
        return mHostPackageManager.queryPermissionsByGroup(s, i);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String s, int i) throws NameNotFoundException {
        return mHostPackageManager.getPermissionGroupInfo(s, i);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int i) {
        return mHostPackageManager.getAllPermissionGroups(i);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String s, int i) throws NameNotFoundException {
        return mHostPackageManager.getApplicationInfo(s, i);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return mHostPackageManager.getActivityInfo(componentName, i);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return mHostPackageManager.getReceiverInfo(componentName, i);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return mHostPackageManager.getServiceInfo(componentName, i);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return mHostPackageManager.getProviderInfo(componentName, i);
    }

    /**
     * Returns the host's list as is; nothing from the plugin manager is merged in, and the same
     * holds for getInstalledApplications below.
     */
    @Override
    public List<PackageInfo> getInstalledPackages(int i) {
        return mHostPackageManager.getInstalledPackages(i);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] strings, int i) {
        return mHostPackageManager.getPackagesHoldingPermissions(strings, i);
    }

    /**
     * Permission grants are decided entirely by the host manager for the given permission and
     * package names.
     */
    @Override
    public int checkPermission(String s, String s1) {
        return mHostPackageManager.checkPermission(s, s1);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String s, String s1) {
        return mHostPackageManager.isPermissionRevokedByPolicy(s, s1);
    }

    @Override
    public boolean addPermission(PermissionInfo permissionInfo) {
        return mHostPackageManager.addPermission(permissionInfo);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo permissionInfo) {
        return mHostPackageManager.addPermissionAsync(permissionInfo);
    }

    @Override
    public void removePermission(String s) {
        mHostPackageManager.removePermission(s);
    }

    /**
     * Signature comparison is forwarded for both the name form and the uid form below, so plugin
     * components get no separate answer.
     */
    @Override
    public int checkSignatures(String s, String s1) {
        return mHostPackageManager.checkSignatures(s, s1);
    }

    @Override
    public int checkSignatures(int i, int i1) {
        return mHostPackageManager.checkSignatures(i, i1);
    }

    @Override
    public String[] getPackagesForUid(int i) {
        return mHostPackageManager.getPackagesForUid(i);
    }

    @Override
    public String getNameForUid(int i) {
        return mHostPackageManager.getNameForUid(i);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int i) {
        return mHostPackageManager.getInstalledApplications(i);
    }

    @Override
    public boolean isInstantApp() {
        return mHostPackageManager.isInstantApp();
    }

    @Override
    public boolean isInstantApp(String s) {
        return mHostPackageManager.isInstantApp(s);
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return mHostPackageManager.getInstantAppCookieMaxBytes();
    }

    @Override
    public byte[] getInstantAppCookie() {
        return mHostPackageManager.getInstantAppCookie();
    }

    @Override
    public void clearInstantAppCookie() {
        mHostPackageManager.clearInstantAppCookie();
    }

    @Override
    public void updateInstantAppCookie(byte[] bytes) {
        mHostPackageManager.updateInstantAppCookie(bytes);
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return mHostPackageManager.getSystemSharedLibraryNames();
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int i) {
        return mHostPackageManager.getSharedLibraries(i);
    }

    @Override
    public ChangedPackages getChangedPackages(int i) {
        return mHostPackageManager.getChangedPackages(i);
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return mHostPackageManager.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(String s) {
        return mHostPackageManager.hasSystemFeature(s);
    }

    @Override
    public boolean hasSystemFeature(String s, int i) {
        return mHostPackageManager.hasSystemFeature(s, i);
    }

    /**
     * Host resolution takes priority: the plugin manager is asked only when the host returns null,
     * so when both could handle an intent the host's match is returned and the plugin's is never
     * seen. For example, an explicit intent naming a component that only the plugin manager knows
     * gets null from the host, then the plugin manager's ResolveInfo, or null if it has none
     * either. The flags value i reaches both lookups unchanged.
     */
    @Override
    public ResolveInfo resolveActivity(Intent intent, int i) {
        ResolveInfo resolveInfo = mHostPackageManager.resolveActivity(intent, i);
        // Only a null result triggers the fallback; any non-null host result is returned as is,
        // even if the plugin manager could also match the intent.
        if (resolveInfo == null) {
            resolveInfo = LyPlugin.mPluginManager.resolveActivity(intent, i);
        }
        return resolveInfo;
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int i) {
        return mHostPackageManager.queryIntentActivities(intent, i);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName componentName, Intent[] intents, Intent intent, int i) {
        return mHostPackageManager.queryIntentActivityOptions(componentName, intents, intent, i);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int i) {
        return mHostPackageManager.queryBroadcastReceivers(intent, i);
    }

    /**
     * Same host-first order as resolveActivity: the plugin manager's resolveService runs only when
     * the host finds no service, and its result, possibly null, is returned as is.
     */
    @Override
    public ResolveInfo resolveService(Intent intent, int i) {
        ResolveInfo resolveInfo = mHostPackageManager.resolveService(intent, i);
        if (resolveInfo == null) {
            resolveInfo = LyPlugin.mPluginManager.resolveService(intent, i);
        }
        return resolveInfo;
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int i) {
        // Host-only list; a service reachable only through the resolveService fallback is absent
        // here.
        return mHostPackageManager.queryIntentServices(intent, i);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int i) {
        return mHostPackageManager.queryIntentContentProviders(intent, i);
    }

    /**
     * The authority string s is looked up in the host first; the plugin manager is asked with the
     * same authority and flags only when the host returns null, so a host provider with the same
     * authority hides any plugin provider.
     */
    @Override
    public ProviderInfo resolveContentProvider(String s, int i) {
        ProviderInfo providerInfo = mHostPackageManager.resolveContentProvider(s, i);
        if (providerInfo == null) {
            providerInfo = LyPlugin.mPluginManager.resolveContentProvider(s, i);
        }
        return providerInfo;
    }

    /**
     * Host-only list; providers available through the resolveContentProvider fallback are not
     * included.
     */
    @Override
    public List<ProviderInfo> queryContentProviders(String s, int i, int i1) {
        return mHostPackageManager.queryContentProviders(s, i, i1);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName componentName, int i) throws NameNotFoundException {
        // Instrumentation lookups have no plugin fallback; a component unknown to the host ends in
        // NameNotFoundException.
        return mHostPackageManager.getInstrumentationInfo(componentName, i);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String s, int i) {
        return mHostPackageManager.queryInstrumentation(s, i);
    }

    /**
     * Resource and icon lookups here and below use the name or ApplicationInfo as given and are
     * answered from whatever package the host resolves; nothing is redirected to the plugin
     * manager.
     */
    @Override
    public Drawable getDrawable(String s, int i, ApplicationInfo applicationInfo) {
        return mHostPackageManager.getDrawable(s, i, applicationInfo);
    }

    /**
     * An activity found only through the resolveActivity fallback is still looked up in the host
     * here, so such a component can raise NameNotFoundException.
     */
    @Override
    public Drawable getActivityIcon(ComponentName componentName) throws NameNotFoundException {
        return mHostPackageManager.getActivityIcon(componentName);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return mHostPackageManager.getActivityIcon(intent);
    }

    @Override
    public Drawable getActivityBanner(ComponentName componentName) throws NameNotFoundException {
        return mHostPackageManager.getActivityBanner(componentName);
    }

    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        return mHostPackageManager.getActivityBanner(intent);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return mHostPackageManager.getDefaultActivityIcon();
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo applicationInfo) {
        return mHostPackageManager.getApplicationIcon(applicationInfo);
    }

    @Override
    public Drawable getApplicationIcon(String s) throws NameNotFoundException {
        return mHostPackageManager.getApplicationIcon(s);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo applicationInfo) {
        return mHostPackageManager.getApplicationBanner(applicationInfo);
    }

    @Override
    public Drawable getApplicationBanner(String s) throws NameNotFoundException {
        return mHostPackageManager.getApplicationBanner(s);
    }

    @Override
    public Drawable getActivityLogo(ComponentName componentName) throws NameNotFoundException {
        return mHostPackageManager.getActivityLogo(componentName);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return mHostPackageManager.getActivityLogo(intent);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo applicationInfo) {
        return mHostPackageManager.getApplicationLogo(applicationInfo);
    }

    @Override
    public Drawable getApplicationLogo(String s) throws NameNotFoundException {
        return mHostPackageManager.getApplicationLogo(s);
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle userHandle) {
        return mHostPackageManager.getUserBadgedIcon(drawable, userHandle);
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle userHandle, Rect rect, int i) {
        return mHostPackageManager.getUserBadgedDrawableForDensity(drawable, userHandle, rect, i);
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence charSequence, UserHandle userHandle) {
        return mHostPackageManager.getUserBadgedLabel(charSequence, userHandle);
    }

    @Override
    public CharSequence getText(String s, int i, ApplicationInfo applicationInfo) {
        return mHostPackageManager.getText(s, i, applicationInfo);
    }

    @Override
    public XmlResourceParser getXml(String s, int i, ApplicationInfo applicationInfo) {
        return mHostPackageManager.getXml(s, i, applicationInfo);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo applicationInfo) {
        return mHostPackageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * The host builds the Resources; a component the host cannot find raises NameNotFoundException
     * even if resolveActivity returned it from the plugin manager.
     */
    @Override
    public Resources getResourcesForActivity(ComponentName componentName) throws NameNotFoundException {
        return mHostPackageManager.getResourcesForActivity(componentName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo applicationInfo) throws NameNotFoundException {
        return mHostPackageManager.getResourcesForApplication(applicationInfo);
    }

    @Override
    public Resources getResourcesForApplication(String s) throws NameNotFoundException {
        return mHostPackageManager.getResourcesForApplication(s);
    }

    /**
     * Install verification calls pass their ids straight to the host, with no bookkeeping in this
     * class.
     */
    @Override
    public void verifyPendingInstall(int i, int i1) {
        mHostPackageManager.verifyPendingInstall(i, i1);
    }

    @Override
    public void extendVerificationTimeout(int i, int i1, long l) {
        mHostPackageManager.extendVerificationTimeout(i, i1, l);
    }

    @Override
    public void setInstallerPackageName(String s, String s1) {
        mHostPackageManager.setInstallerPackageName(s, s1);
    }

    @Override
    public String getInstallerPackageName(String s) {
        return mHostPackageManager.getInstallerPackageName(s);
    }

    @Override
    public void addPackageToPreferred(String s) {
        mHostPackageManager.addPackageToPreferred(s);
    }

    @Override
    public void removePackageFromPreferred(String s) {
        mHostPackageManager.removePackageFromPreferred(s);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int i) {
        return mHostPackageManager.getPreferredPackages(i);
    }

    /**
     * Preferred-activity settings are stored by the host manager; this class keeps no copy, so
     * getPreferredActivities reflects only what the host reports.
     */
    @Override
    public void addPreferredActivity(IntentFilter intentFilter, int i, ComponentName[] componentNames, ComponentName componentName) {
        mHostPackageManager.addPreferredActivity(intentFilter, i, componentNames, componentName);
    }

    @Override
    public void clearPackagePreferredActivities(String s) {
        mHostPackageManager.clearPackagePreferredActivities(s);
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> list, List<ComponentName> list1, String s) {
        return mHostPackageManager.getPreferredActivities(list, list1, s);
    }

    /**
     * The component name and both int arguments go to the host unchanged; no mapping is applied to
     * plugin component names.
     */
    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int i, int i1) {
        mHostPackageManager.setComponentEnabledSetting(componentName, i, i1);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return mHostPackageManager.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(String s, int i, int i1) {
        mHostPackageManager.setApplicationEnabledSetting(s, i, i1);
    }

    @Override
    public int getApplicationEnabledSetting(String s) {
        return mHostPackageManager.getApplicationEnabledSetting(s);
    }

    @Override
    public boolean isSafeMode() {
        return mHostPackageManager.isSafeMode();
    }

    @Override
    public void setApplicationCategoryHint(String s, int i) {
        mHostPackageManager.setApplicationCategoryHint(s, i);
    }

    /**
     * The installer returned is the host manager's own object, so sessions opened on it belong to
     * the host.
     */
    @Override
    public PackageInstaller getPackageInstaller() {
        return mHostPackageManager.getPackageInstaller();
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return mHostPackageManager.canRequestPackageInstalls();
    }

    @Override
    public void addCrossProfileIntentFilter(IntentFilter arg0, int arg1, int arg2, int arg3) {
        mHostPackageManager.addCrossProfileIntentFilter(arg0, arg1, arg2, arg3);
    }

    @Override
    public void addOnPermissionsChangeListener(OnPermissionsChangedListener arg0) {
        mHostPackageManager.addOnPermissionsChangeListener(arg0);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return mHostPackageManager.arePermissionsIndividuallyControlled();
    }

    @Override
    public void clearApplicationUserData(String arg0, IPackageDataObserver arg1) {
        mHostPackageManager.clearApplicationUserData(arg0, arg1);
    }

    @Override
    public void clearCrossProfileIntentFilters(int arg0) {
        mHostPackageManager.clearCrossProfileIntentFilters(arg0);
    }

    @Override
    public void deleteApplicationCacheFiles(String arg0, IPackageDataObserver arg1) {
        mHostPackageManager.deleteApplicationCacheFiles(arg0, arg1);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(String arg0, int arg1, IPackageDataObserver arg2) {
        mHostPackageManager.deleteApplicationCacheFilesAsUser(arg0, arg1, arg2);
    }

    @Override
    public void deletePackage(String arg0, IPackageDeleteObserver arg1, int arg2) {
        mHostPackageManager.deletePackage(arg0, arg1, arg2);
    }

    @Override
    public void deletePackageAsUser(String arg0, IPackageDeleteObserver arg1, int arg2, int arg3) {
        mHostPackageManager.deletePackageAsUser(arg0, arg1, arg2, arg3);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int arg0) {
        mHostPackageManager.flushPackageRestrictionsAsUser(arg0);
    }

    @Override
    public void freeStorage(String arg0, long arg1, IntentSender arg2) {
        mHostPackageManager.freeStorage(arg0, arg1, arg2);
    }

    @Override
    public void freeStorageAndNotify(String arg0, long arg1, IPackageDataObserver arg2) {
        mHostPackageManager.freeStorageAndNotify(arg0, arg1, arg2);
    }

    @Override
    public List<IntentFilter> getAllIntentFilters(String arg0) {
        return mHostPackageManager.getAllIntentFilters(arg0);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(String arg0, UserHandle arg1) {
        return mHostPackageManager.getApplicationHiddenSettingAsUser(arg0, arg1);
    }

    @Override
    public ApplicationInfo getApplicationInfoAsUser(String arg0, int arg1, int arg2) throws NameNotFoundException {
        return mHostPackageManager.getApplicationInfoAsUser(arg0, arg1, arg2);
    }

    @Override
    public Intent getCarLaunchIntentForPackage(String arg0) {
        return mHostPackageManager.getCarLaunchIntentForPackage(arg0);
    }

    @Override
    public String getDefaultBrowserPackageNameAsUser(int arg0) {
        return mHostPackageManager.getDefaultBrowserPackageNameAsUser(arg0);
    }

    @Override
    public ComponentName getHomeActivities(List<ResolveInfo> arg0) {
        return mHostPackageManager.getHomeActivities(arg0);
    }

    @Override
    public int getInstallReason(String arg0, UserHandle arg1) {
        return mHostPackageManager.getInstallReason(arg0, arg1);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int arg0, int arg1) {
        return mHostPackageManager.getInstalledApplicationsAsUser(arg0, arg1);
    }

    @Override
    public List<PackageInfo> getInstalledPackagesAsUser(int arg0, int arg1) {
        return mHostPackageManager.getInstalledPackagesAsUser(arg0, arg1);
    }

    @Override
    public String getInstantAppAndroidId(String arg0, UserHandle arg1) {
        return mHostPackageManager.getInstantAppAndroidId(arg0, arg1);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return mHostPackageManager.getInstantAppCookieMaxSize();
    }

    @Override
    public Drawable getInstantAppIcon(String arg0) {
        return mHostPackageManager.getInstantAppIcon(arg0);
    }

    @Override
    public ComponentName getInstantAppInstallerComponent() {
        return mHostPackageManager.getInstantAppInstallerComponent();
    }

    @Override
    public ComponentName getInstantAppResolverSettingsComponent() {
        return mHostPackageManager.getInstantAppResolverSettingsComponent();
    }

    @Override
    public List<InstantAppInfo> getInstantApps() {
        return mHostPackageManager.getInstantApps();
    }

    @Override
    public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String arg0) {
        return mHostPackageManager.getIntentFilterVerifications(arg0);
    }

    @Override
    public int getIntentVerificationStatusAsUser(String arg0, int arg1) {
        return mHostPackageManager.getIntentVerificationStatusAsUser(arg0, arg1);
    }

    @Override
    public KeySet getKeySetByAlias(String arg0, String arg1) {
        return mHostPackageManager.getKeySetByAlias(arg0, arg1);
    }

    @Override
    public int getMoveStatus(int arg0) {
        return mHostPackageManager.getMoveStatus(arg0);
    }

    @Override
    public String[] getNamesForUids(int[] arg0) {
        return mHostPackageManager.getNamesForUids(arg0);
    }

    @Override
    public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo arg0) {
        return mHostPackageManager.getPackageCandidateVolumes(arg0);
    }

    @Override
    public VolumeInfo getPackageCurrentVolume(ApplicationInfo arg0) {
        return mHostPackageManager.getPackageCurrentVolume(arg0);
    }

    @Override
    public PackageInfo getPackageInfoAsUser(String arg0, int arg1, int arg2) throws NameNotFoundException {
        return mHostPackageManager.getPackageInfoAsUser(arg0, arg1, arg2);
    }

    @Override
    public void getPackageSizeInfoAsUser(String arg0, int arg1, IPackageStatsObserver arg2) {
        mHostPackageManager.getPackageSizeInfoAsUser(arg0, arg1, arg2);
    }

    @Override
    public int getPackageUidAsUser(String arg0, int arg1, int arg2) throws NameNotFoundException {
        return mHostPackageManager.getPackageUidAsUser(arg0, arg1, arg2);
    }

    @Override
    public int getPackageUidAsUser(String arg0, int arg1) throws NameNotFoundException {
        return mHostPackageManager.getPackageUidAsUser(arg0, arg1);
    }

    @Override
    public int getPermissionFlags(String arg0, String arg1, UserHandle arg2) {
        return mHostPackageManager.getPermissionFlags(arg0, arg1, arg2);
    }

    @Override
    public List<VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return mHostPackageManager.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public VolumeInfo getPrimaryStorageCurrentVolume() {
        return mHostPackageManager.getPrimaryStorageCurrentVolume();
    }

    @Override
    public Resources getResourcesForApplicationAsUser(String arg0, int arg1) throws NameNotFoundException {
        return mHostPackageManager.getResourcesForApplicationAsUser(arg0, arg1);
    }

    @Override
    public String getServicesSystemSharedLibraryPackageName() {
        return mHostPackageManager.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibrariesAsUser(int arg0, int arg1) {
        return mHostPackageManager.getSharedLibrariesAsUser(arg0, arg1);
    }

    @Override
    public String getSharedSystemSharedLibraryPackageName() {
        return mHostPackageManager.getSharedSystemSharedLibraryPackageName();
    }

    @Override
    public KeySet getSigningKeySet(String arg0) {
        return mHostPackageManager.getSigningKeySet(arg0);
    }

    @Override
    public int getUidForSharedUser(String arg0) throws NameNotFoundException {
        return mHostPackageManager.getUidForSharedUser(arg0);
    }

    @Override
    public Drawable getUserBadgeForDensity(UserHandle arg0, int arg1) {
        return mHostPackageManager.getUserBadgeForDensity(arg0, arg1);
    }

    @Override
    public Drawable getUserBadgeForDensityNoBackground(UserHandle arg0, int arg1) {
        return mHostPackageManager.getUserBadgeForDensityNoBackground(arg0, arg1);
    }

    @Override
    public VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return mHostPackageManager.getVerifierDeviceIdentity();
    }

    @Override
    public void grantRuntimePermission(String arg0, String arg1, UserHandle arg2) {
        mHostPackageManager.grantRuntimePermission(arg0, arg1, arg2);
    }

    @Override
    public int installExistingPackage(String arg0, int arg1) throws NameNotFoundException {
        return mHostPackageManager.installExistingPackage(arg0, arg1);
    }

    @Override
    public int installExistingPackage(String arg0) throws NameNotFoundException {
        return mHostPackageManager.installExistingPackage(arg0);
    }

    @Override
    public int installExistingPackageAsUser(String arg0, int arg1) throws NameNotFoundException {
        return mHostPackageManager.installExistingPackageAsUser(arg0, arg1);
    }

    @Override
    public boolean isPackageAvailable(String arg0) {
        return mHostPackageManager.isPackageAvailable(arg0);
    }

    @Override
    public boolean isPackageSuspendedForUser(String arg0, int arg1) {
        return mHostPackageManager.isPackageSuspendedForUser(arg0, arg1);
    }

    @Override
    public boolean isSignedBy(String arg0, KeySet arg1) {
        return mHostPackageManager.isSignedBy(arg0, arg1);
    }

    @Override
    public boolean isSignedByExactly(String arg0, KeySet arg1) {
        return mHostPackageManager.isSignedByExactly(arg0, arg1);
    }

    @Override
    public boolean isUpgrade() {
        return mHostPackageManager.isUpgrade();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return mHostPackageManager.isWirelessConsentModeEnabled();
    }

    @Override
    public Drawable loadItemIcon(PackageItemInfo arg0, ApplicationInfo arg1) {
        return mHostPackageManager.loadItemIcon(arg0, arg1);
    }

    @Override
    public Drawable loadUnbadgedItemIcon(PackageItemInfo arg0, ApplicationInfo arg1) {
        return mHostPackageManager.loadUnbadgedItemIcon(arg0, arg1);
    }

    @Override
    public int movePackage(String arg0, VolumeInfo arg1) {
        return mHostPackageManager.movePackage(arg0, arg1);
    }

    @Override
    public int movePrimaryStorage(VolumeInfo arg0) {
        return mHostPackageManager.movePrimaryStorage(arg0);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent arg0, int arg1, int arg2) {
        return mHostPackageManager.queryBroadcastReceiversAsUser(arg0, arg1, arg2);
    }

    @Override
    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent arg0, int arg1, int arg2) {
        return mHostPackageManager.queryIntentActivitiesAsUser(arg0, arg1, arg2);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent arg0, int arg1, int arg2) {
        return mHostPackageManager.queryIntentContentProvidersAsUser(arg0, arg1, arg2);
    }

    @Override
    public List<ResolveInfo> queryIntentServicesAsUser(Intent arg0, int arg1, int arg2) {
        return mHostPackageManager.queryIntentServicesAsUser(arg0, arg1, arg2);
    }

    @Override
    public void registerDexModule(String arg0, DexModuleRegisterCallback arg1) {
        mHostPackageManager.registerDexModule(arg0, arg1);
    }

    @Override
    public void registerMoveCallback(MoveCallback arg0, Handler arg1) {
        mHostPackageManager.registerMoveCallback(arg0, arg1);
    }

    @Override
    public void removeOnPermissionsChangeListener(OnPermissionsChangedListener arg0) {
        mHostPackageManager.removeOnPermissionsChangeListener(arg0);
    }

    @Override
    public void replacePreferredActivity(IntentFilter arg0, int arg1, ComponentName[] arg2, ComponentName arg3) {
        mHostPackageManager.replacePreferredActivity(arg0, arg1, arg2, arg3);
    }

    @Override
    public ResolveInfo resolveActivityAsUser(Intent arg0, int arg1, int arg2) {
        return mHostPackageManager.resolveActivityAsUser(arg0, arg1, arg2);
    }

    @Override
    public ProviderInfo resolveContentProviderAsUser(String arg0, int arg1, int arg2) {
        return mHostPackageManager.resolveContentProviderAsUser(arg0, arg1, arg2);
    }

    @Override
    public ResolveInfo resolveServiceAsUser(Intent arg0, int arg1, int arg2) {
        return mHostPackageManager.resolveServiceAsUser(arg0, arg1, arg2);
    }

    @Override
    public void revokeRuntimePermission(String arg0, String arg1, UserHandle arg2) {
        mHostPackageManager.revokeRuntimePermission(arg0, arg1, arg2);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(String arg0, boolean arg1, UserHandle arg2) {
        return mHostPackageManager.setApplicationHiddenSettingAsUser(arg0, arg1, arg2);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(String arg0, int arg1) {
        return mHostPackageManager.setDefaultBrowserPackageNameAsUser(arg0, arg1);
    }

    @Override
    public boolean setInstantAppCookie(byte[] arg0) {
        return mHostPackageManager.setInstantAppCookie(arg0);
    }

    @Override
    public void setUpdateAvailable(String arg0, boolean arg1) {
        mHostPackageManager.setUpdateAvailable(arg0, arg1);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String arg0) {
        return mHostPackageManager.shouldShowRequestPermissionRationale(arg0);
    }

    @Override
    public void unregisterMoveCallback(MoveCallback arg0) {
        mHostPackageManager.unregisterMoveCallback(arg0);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(String arg0, int arg1, int arg2) {
        return mHostPackageManager.updateIntentVerificationStatusAsUser(arg0, arg1, arg2);
    }

    @Override
    public void updatePermissionFlags(String arg0, String arg1, int arg2, int arg3, UserHandle arg4) {
        mHostPackageManager.updatePermissionFlags(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    public void verifyIntentFilter(int arg0, int arg1, List<String> arg2) {
        mHostPackageManager.verifyIntentFilter(arg0, arg1, arg2);
    }
}
