package mobi.oneway.export.f;

import mobi.oneway.export.SdkContext;

/**
 * The app and device details of the shell's error reports.
 */
public class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getBundleId() {
        return SdkContext.getContext() == null ? "" : SdkContext.getContext().getPackageName();
    }

    /** Apps can't read the IMEI since Android 10, so the reports carry none. */
    public static String getImei() {
        return "";
    }
}
