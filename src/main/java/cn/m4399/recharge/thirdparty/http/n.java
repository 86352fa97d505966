/*
 * Downloads the body into a file: success a(status, headers, file), failure
 * a(status, headers, error, file), with the progress b(written, total) on the way.
 */
package cn.m4399.recharge.thirdparty.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;

public class n extends AsyncHttpResponseHandler {
    private final File file;

    public n(File file) {
        this.file = file;
    }

    public void a(int statusCode, Header[] headers, File file) {
    }

    public void a(int statusCode, Header[] headers, Throwable error, File file) {
    }

    @Override
    OutputStream openBody() throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    void deliver(int status, Header[] headers, byte[] body, Throwable error) {
        if (error == null) {
            a(status, headers, file);
        } else {
            a(status, headers, error, file);
        }
    }
}
