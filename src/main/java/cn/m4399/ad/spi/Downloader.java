package cn.m4399.ad.spi;

import org.json.JSONObject;

/**
 * A downloader that the host app hands in (AdEnvironment.setDownloader) to download the
 * advertised apps in its stead.
 */
public interface Downloader {
    void download(String url, JSONObject extras, DownloadListener listener);
}
