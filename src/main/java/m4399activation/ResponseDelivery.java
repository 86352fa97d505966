/*
 * Moves results from dispatcher threads to the main thread. Success and error both travel as a
 * Response inside a DeliveryRunnable posted through mainExecutor, and the runnable picks the
 * listener by whether the Response holds an error.
 */
package m4399activation;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.activation.utils.support.network.HttpError;
import cn.m4399.activation.utils.support.network.Request;

import java.util.concurrent.Executor;

public class ResponseDelivery {
    /**
     * An executor for delivering data to the target listener on the main thread.
     */
    public final Executor mainExecutor;

    public ResponseDelivery() {
        // Make an Executor that just wraps the handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each command is posted to the main looper's queue, so listeners run later on the main
        // thread, never on the caller's thread.
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void postError(Request<?> request, HttpError error) {
        Response<?> response = new Response(error);
        mainExecutor.execute(new DeliveryRunnable(request, response));
    }

    /**
     * For posting responses.
     */
    public static class DeliveryRunnable implements Runnable {

        public final Request request;
        public final Response<?> response;

        public DeliveryRunnable(Request request, Response<?> response) {
            this.request = request;
            this.response = response;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // A request canceled after dispatch gets no callback at all; only its reference is
            // cleared.
            if (request.canceled) {
                request.reference = null;
                return;
            }
            // A Response built from an HttpError counts as failure; a missing listener silently
            // drops the matching result.
            boolean success = response.error == null;
            if (success) {
                if (request.responseListener != null) {
                    request.responseListener.onResponse(request, response);
                }
            } else {
                HttpError error = response.error;
                if (request.errorListener != null) {
                    request.errorListener.onError(request, error);
                }
            }

            // release the request's reference
            request.reference = null;
        }
    }
}
