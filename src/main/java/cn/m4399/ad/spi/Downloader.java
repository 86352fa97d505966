package cn.m4399.ad.spi;

import org.json.JSONObject;

/**
 * A downloader of the host app's that would download the advertised apps in its stead
 * (AdEnvironment.getDownloader).
 */
public interface Downloader {
    void download(String url, JSONObject extras, DownloadListener listener);
}
