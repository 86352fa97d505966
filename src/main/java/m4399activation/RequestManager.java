/*
 * Creates, once per process, the shared request queue with three network dispatcher threads and a
 * default timeout of 5000 ms.
 */
package m4399activation;

/**
 * Holds the request queue and starts its network dispatchers.
 */
public class RequestManager {
    public int timeoutMs;

    /**
     * Holder class: INSTANCE is built on first access to this class, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    public static class RequestManagerHolder {
        public static final RequestManager INSTANCE = new RequestManager();
    }

    public RequestQueue requestQueue;

    private RequestManager() {
        requestQueue = new RequestQueue(3);
        // Stop the running dispatchers, if any, then start new ones.
        NetworkDispatcher[] dispatchers = requestQueue.dispatchers;
        for (NetworkDispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit = true;
                dispatcher.interrupt();
            }
        }
        for (int i = 0; i < requestQueue.dispatchers.length; i++) {
            NetworkDispatcher dispatcher = new NetworkDispatcher(requestQueue.queue,
                    requestQueue.network, requestQueue.delivery);
            requestQueue.dispatchers[i] = dispatcher;
            dispatcher.start();
        }
        timeoutMs = 5000;
    }
}
