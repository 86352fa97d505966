/*
 * Stand-in for android.net.http.AndroidHttpClient, which android-all 35 no longer has. The
 * payment SDK's HttpClientStack makes one only below API 9; this hands the work to httpclient.
 */
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    public static HttpClient newInstance(String userAgent) {
        return HttpClientBuilder.create().setUserAgent(userAgent).build();
    }
}
