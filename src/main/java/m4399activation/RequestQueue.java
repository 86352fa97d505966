package m4399activation;

import cn.m4399.activation.utils.support.network.Request;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class RequestQueue {
    /**
     * The queue of requests waiting for a dispatcher.
     */
    public final BlockingQueue<Request> queue;
    public final ResponseDelivery delivery;
    public final HttpStack network;

    /**
     * The network dispatchers.
     */
    public final NetworkDispatcher[] dispatchers;

    public RequestQueue(int threadPoolSize) {
        this.queue = new LinkedBlockingDeque<>();

        this.delivery = new ResponseDelivery();

        this.network = new HurlStack();

        // Room for the network dispatchers.
        this.dispatchers = new NetworkDispatcher[threadPoolSize];
    }
}
