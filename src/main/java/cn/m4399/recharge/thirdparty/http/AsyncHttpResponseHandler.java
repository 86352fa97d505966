/*
 * The base of AsyncHttpClient's response handlers. Every callback comes on the main thread:
 * onStart() when the request starts, onProgress(written, total) as the body arrives, the
 * subclass's success or failure, then onFinish() when it is over.
 */
package cn.m4399.recharge.thirdparty.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandler {

    /** The request has started. */
    public void onStart() {
    }

    /** The request is over, after its success or failure. */
    public void onFinish() {
    }

    /** Progress of the body: bytes received so far, of totalSize (-1 when unknown). */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    /** Where the body goes; the base keeps it in memory. */
    OutputStream openBody() throws IOException {
        return new ByteArrayOutputStream();
    }

    /**
     * Delivers the outcome: status 0 when no answer came; error set for a failure.
     */
    abstract void deliver(int status, Header[] headers, byte[] body, Throwable error);

    static String text(byte[] body) {
        try {
            return body == null ? null : new String(body, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    void copy(InputStream in, OutputStream out, final int total, AsyncHttpClient.Poster poster) throws IOException {
        byte[] buffer = new byte[8192];
        int written = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            written += n;
            final int done = written;
            poster.post(new Runnable() {
                @Override
                public void run() {
                    onProgress(done, total);
                }
            });
        }
    }
}
