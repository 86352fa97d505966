/*
 * Wraps the text in a new StringBuilder for later appends.
 */
package m4399activation;

public class StringUtil {
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
