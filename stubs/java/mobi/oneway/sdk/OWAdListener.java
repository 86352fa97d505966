/*
 * Stand-in for the Oneway plugin: the events of its full-screen ads, each shown ad named by its tag.
 */
package mobi.oneway.sdk;

public interface OWAdListener {
    void onAdFinish(String tag, String closeType, String callbackInfo);

    void onSdkError(String error, String message);
}
