/*
 * The one Volley request queue of the support library, made on first use with the application
 * context; JSON requests and image loads go through it.
 */
package cn.m4399.support.network;

import cn.m4399.support.SupportSdk;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ImageLoaderProvider {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(SupportSdk.getContext());
        }
        return requestQueue;
    }
}
