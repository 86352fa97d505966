package m4399activation;

import android.os.Process;

import cn.m4399.activation.utils.support.network.HttpError;
import cn.m4399.activation.utils.support.network.Request;

import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing network dispatch from a queue of requests.
 *
 * <p>Requests added to the specified queue are processed from the network via a specified
 * {@link HttpStack} stack.
 */
public class NetworkDispatcher extends Thread {
    /**
     * The queue of requests to service.
     */
    public final BlockingQueue<Request> queue;

    /**
     * The network interface for processing requests.
     */
    public final HttpStack network;

    /**
     * For posting responses and errors.
     */
    public final ResponseDelivery delivery;

    /**
     * Used for telling us to die.
     */
    public volatile boolean quit = false;

    /**
     * Creates a new network dispatcher thread.  Set {@link #quit} and interrupt the thread in
     * order to properly stop it.
     *
     * @param queue             The queue of incoming requests to process.
     * @param network           The network interface to use for performing requests.
     * @param delivery          Delivery interface to use for posting responses
     */
    public NetworkDispatcher(BlockingQueue<Request> queue, HttpStack network, ResponseDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                processNextRequest();
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (quit) {
                    Thread.currentThread().interrupt();
                    return;
                }
                System.out.println("Ignoring spurious interrupt of NetworkDispatcher thread; " +
                        "use quit() to terminate it");
            }
        }
    }

    public final void processNextRequest() throws InterruptedException {
        // Take a request from the queue.
        Request request = queue.take();
        try {
            Response<?> response;
            if (request.canceled) {
                request.reference = null;
                return;
            }

            response = ((HurlStack) network).performRequest(request);
            if (response == null) {
                throw new HttpError("get null response !");
            }

            delivery.mainExecutor.execute(new ResponseDelivery.DeliveryRunnable(request, response));
        } catch (HttpError httpError) {
            delivery.postError(request, httpError);
        } catch (Exception e) {
            delivery.postError(request, new HttpError(e));
        }
    }
}
