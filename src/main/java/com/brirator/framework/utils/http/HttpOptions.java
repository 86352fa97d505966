/*
 * Holds the connect, read and write timeouts in seconds, each defaulting to 10. HttpClient reads
 * the package-private fields directly when it builds its client, and the setters return this so
 * calls can be chained before construction.
 */
package com.brirator.framework.utils.http;

public class HttpOptions {
    int connectTimeout;
    int readTimeout;
    int writeTimeout;

    public HttpOptions() {
        this.connectTimeout = 10;   //默认10秒超时
        this.readTimeout = 10;
        this.writeTimeout = 10;
    }

    public HttpOptions setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpOptions setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpOptions setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }
}
