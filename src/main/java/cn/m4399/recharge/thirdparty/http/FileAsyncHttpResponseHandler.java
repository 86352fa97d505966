/*
 * Downloads the body into a file: success onSuccess(status, headers, file), failure
 * onFailure(status, headers, error, file), with the progress onProgress(written, total) on the way.
 */
package cn.m4399.recharge.thirdparty.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;

public class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    private final File file;

    public FileAsyncHttpResponseHandler(File file) {
        this.file = file;
    }

    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
    }

    @Override
    OutputStream openBody() throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    void deliver(int status, Header[] headers, byte[] body, Throwable error) {
        if (error == null) {
            onSuccess(status, headers, file);
        } else {
            onFailure(status, headers, error, file);
        }
    }
}
