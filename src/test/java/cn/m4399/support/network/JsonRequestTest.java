/*
 * Sends JSON requests to StandInServer under Robolectric and checks the Result each one delivers.
 * A typed request is judged by the handler class the caller names, and a post request by
 * DefaultResponseHandler. Both hand their Result to a callback, which the two helpers collect into
 * a list and wait on. Before each test the server is started, then SupportSdk is initialised.
 */
package cn.m4399.support.network;

import static cn.m4399.ad.AdSdkTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.support.Result;
import cn.m4399.support.SupportSdk;
import standin.AdSdkEndpoints;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    private static final String AD = "http://adsdk.example/v1/ad?mediaKey=ad4399-app&unitId=";
    private static final String TRACK = "http://adsdk.example/v1/track?event=probe&unit=json";

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        SupportSdk.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Sends the request, blocks in await until the callback has added a Result, then returns the
     * first one; a second delivery would go unchecked.
     */
    private static <T extends ResponseHandler> Result<T> get(String url, Class<T> handler) throws Exception {
        List<Result<T>> results = new ArrayList<>();
        new TypedJsonRequest<>(url, handler, results::add).send();
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * Waits the same way as get, but posts a small JSON body and always uses
     * DefaultResponseHandler.
     */
    private static Result<DefaultResponseHandler> post(String url) throws Exception {
        List<Result<DefaultResponseHandler>> results = new ArrayList<>();
        new PostJsonRequest(url, new JSONObject().put("from", "test"), results::add).send();
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void typedRequestJudgesTheReplyThroughItsHandlerAndFollowsARedirect() throws Exception {
        Result<AdMaterial> ad = get(AD + "ad4399-banner", AdMaterial.class);
        assertTrue(ad.isSuccess());
        assertEquals(100, ad.getCode());
        assertEquals("http://adsdk.example/v1/asset?name=banner.png", ad.getData().getImageUrl());

        // The unit "none" gets a JSON reply whose code 10404 and message the typed handler turns
        // into a failure, keeping both.
        Result<AdMaterial> none = get(AD + "none", AdMaterial.class);
        assertFalse(none.isSuccess());
        assertEquals(10404, none.getCode());
        assertEquals("no ad for this unit", none.getMessage());

        // A plain-text body: enough for a handler that accepts any 200, not for one that needs JSON.
        assertTrue(get(TRACK, DefaultResponseHandler.class).isSuccess());
        Result<AdMaterial> text = get(TRACK, AdMaterial.class);
        assertFalse(text.isSuccess());
        assertEquals(199, text.getCode());

        // The short link answers 302 to https, which HttpURLConnection leaves to the request.
        assertTrue(get("http://adsdk.example/t?event=redirected&unit=json", DefaultResponseHandler.class).isSuccess());
        // The server records each tracked hit as "event unit", so this entry shows that the https
        // target was reached.
        assertTrue(AdSdkEndpoints.tracked().contains("redirected json"));
    }

    @Test
    public void postRequestReportsTheServersCodeAsSuccessUnlessTheBodyIsNoJson() throws Exception {
        Result<DefaultResponseHandler> ad = post(AD + "ad4399-banner");
        assertTrue(ad.isSuccess());
        assertEquals(100, ad.getCode());

        // Unlike the typed request, a post counts a JSON reply with code 10404 as success and only
        // passes the code through.
        Result<DefaultResponseHandler> none = post(AD + "none");
        assertTrue(none.isSuccess());
        assertEquals(10404, none.getCode());

        Result<DefaultResponseHandler> text = post(TRACK);
        assertFalse(text.isSuccess());
        assertEquals(199, text.getCode());
    }
}
