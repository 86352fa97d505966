package com.valretix.platform.core;

/**
 * The result of starting a third-party ad SDK.
 */
public interface InitCallback {
    void fail(Throwable throwable);

    void success();
}
