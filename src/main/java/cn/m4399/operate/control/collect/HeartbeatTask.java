/*
 * Posts an APP_HEARTBEAT action with the device JSON each time its scheduler runs it, but only
 * while the last reported app state is launching or active.
 */
package cn.m4399.operate.control.collect;

import cn.m4399.operate.sdk.DeviceManager;
import cn.m4399.recharge.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HeartbeatTask implements Runnable {
    /**
     * Written by AppStateReporter.saveState before each state report, so it mirrors the last
     * action sent. For example, APP_WILL_RESIGN_ACTIVE after screen off stops the beats until an
     * active report arrives.
     */
    public static String state = "APP_DID_FINISH_LAUNCHING";

    private void sendHeartbeat() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(
                "http://api.example/openapi/collect-single.html");
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("action", "APP_HEARTBEAT"));
            pairs.add(new BasicNameValuePair("device", DeviceManager
                    .getInstance().getDeviceJson()));

            httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            HttpResponse resp = httpClient.execute(httpPost);
            int code = resp.getStatusLine().getStatusCode();
            // Only a 200 response body is logged. Other statuses end quietly, and exceptions only
            // print a stack trace.
            if (code == HttpStatus.SC_OK) {
                String responseTxt = EntityUtils.toString(resp.getEntity());
                Logger.info("HeartBeat", responseTxt + " at: "
                        + +System.currentTimeMillis());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The client is created for each beat, and its connections are shut down in every
            // case.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void run() {
        // only beat while the saved state is launching or active
        if (state.equals("APP_DID_FINISH_LAUNCHING")
                || state.equals("APP_DID_BECOME_ACTIVE")) {
            sendHeartbeat();
        }
    }
}
