package cn.m4399.ad.api;

/**
 * The SDK's options: debug logging, the status bar over full-screen ads, video preloading, and the
 * warning before a download on a mobile network.
 */
public class AdOptions {
    private boolean debuggable;
    private boolean statusBar = true;
    private VideoAdPreloadPolicy videoAdPreloadPolicy = VideoAdPreloadPolicy.Always;
    private boolean showNetworkWarning = true;

    public AdOptions debuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    public AdOptions withStatusBar(boolean statusBar) {
        this.statusBar = statusBar;
        return this;
    }

    public AdOptions withVideoAdPreloadPolicy(VideoAdPreloadPolicy policy) {
        this.videoAdPreloadPolicy = policy;
        return this;
    }

    public AdOptions ifShowNetworkWarning(boolean show) {
        this.showNetworkWarning = show;
        return this;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean hasStatusBar() {
        return statusBar;
    }

    public boolean showsNetworkWarning() {
        return showNetworkWarning;
    }
}
