/*
 * Sends a plugin error report to the diagnosis endpoint without blocking the caller. reportError
 * assembles a JSON payload holding the error type and stack, a fixed SDK version and platform, and
 * device details such as API level, IMEI, brand, model and OS release. It then starts a new
 * ErrorReporter thread, whose run posts that payload once.
 */
package mobi.oneway.export.d;

import android.os.Build;

import java.io.IOException;

import mobi.oneway.export.c.SdkConstants;
import mobi.oneway.export.e.HttpRequest;
import mobi.oneway.export.enums.PluginErrorType;
import mobi.oneway.export.f.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReporter extends Thread {
    private JSONObject payload;

    public ErrorReporter(JSONObject payload) {
        this.payload = payload;
    }

    public static void reportError(PluginErrorType type, String stack) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("name", "Error");
            obj.put("stack", stack);

            JSONObject sdkInfo = new JSONObject();
            sdkInfo.put("bundleId", DeviceInfo.getBundleId());
            sdkInfo.put("sdkVersion", "2.3.3");
            sdkInfo.put("platform", "android");

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("apiLevel", Build.VERSION.SDK_INT);
            deviceInfo.put("imei", DeviceInfo.getImei());
            deviceInfo.put("deviceMake", Build.BRAND);
            deviceInfo.put("deviceModel", Build.MODEL);
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);

            obj.put("", sdkInfo);
            obj.put("", deviceInfo);

            // A thread per report keeps the POST off the calling thread, so reportError returns
            // before the request completes.
            new ErrorReporter(obj).start();
        } catch (JSONException e) {
            // If building the payload fails, nothing is sent and the exception is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();

        try {
            new HttpRequest(SdkConstants.diagnosisUrl)
                    .setJsonBody(payload)
                    .setMethod("POST")
                    .execute();

        } catch (IOException e) {
            // A failed POST is printed and dropped, with no retry.
            e.printStackTrace();
        }
    }
}
