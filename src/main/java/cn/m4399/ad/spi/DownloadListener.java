package cn.m4399.ad.spi;

/**
 * The progress of a download. onFinished codes: 0 downloaded, 1 nothing new to download, others
 * failed.
 */
public interface DownloadListener {
    void onProgress(float size, float total);

    void onStart();

    void onFinished(int code);
}
