/*
 * Subclasses FileProvider unchanged, so it behaves exactly as its parent class.
 */
package android.support.v4.content;

public class FileProvider_M4399 extends FileProvider {
}
