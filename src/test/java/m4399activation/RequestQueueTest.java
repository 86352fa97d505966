package m4399activation;

import static m4399activation.ActivationTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.m4399.activation.utils.support.network.Request;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    private final List<Object> delivered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    /** Sends a request through the activation's queue and waits for what reaches its listeners. */
    private Object send(String method, String path, String... params) throws Exception {
        Request<String> request = new Request<>();
        request.method = method;
        request.url = "https://activation.example" + path;
        // Params come as name/value pairs, so an odd count would throw on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            request.params.put(params[i], params[i + 1]);
        }
        request.queue = RequestManager.RequestManagerHolder.INSTANCE.requestQueue;
        request.responseListener = (r, response) -> delivered.add(ActivationCallback.parse(response.result));
        request.errorListener = (r, error) -> delivered.add(error);
        // Cleared before enqueue so the wait below sees only this request's answer.
        delivered.clear();
        request.enqueue();
        await(() -> !delivered.isEmpty());
        return delivered.get(0);
    }

    private static StandInServer.Request last() {
        List<StandInServer.Request> received = StandInServer.received();
        return received.get(received.size() - 1);
    }

    @Test
    public void getCarriesItsParamsInTheQueryAndPostInTheBody() throws Exception {
        JSONObject check = (JSONObject) send("GET", "/activation/check", "game_id", "g 1", "package", "p");
        assertEquals(403, check.getInt("code"));
        assertTrue(check.getString("message"), check.getString("message").endsWith("game g 1."));
        assertEquals("GET", last().method);
        // A GET sends an empty body, so its params must travel in the query string.
        assertEquals(0, last().body.length);

        JSONObject code = (JSONObject) send("POST", "/activation/code", "game_id", "g", "package", "p", "code", "AB12CD34");
        assertEquals("The code AB12CD34 does not activate game g.", code.getString("message"));
        assertEquals("POST", last().method);
        // The expected body lists the params in the order given, each followed by "&", including
        // the last.
        assertEquals("game_id=g&package=p&code=AB12CD34&", last().bodyText());
    }

    @Test
    public void serverErrorReachesTheErrorListener() throws Exception {
        // Leaving out game_id is expected to draw a 500 from the server, which the queue delivers
        // as an HttpError to the error listener.
        Object error = send("POST", "/activation/code", "package", "p", "code", "AB12CD34");
        assertTrue(error instanceof cn.m4399.activation.utils.support.network.HttpError);
        assertEquals("get wrong response code = 500", ((Exception) error).getMessage());
    }
}
