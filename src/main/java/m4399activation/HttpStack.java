package m4399activation;

/**
 * An HTTP stack abstraction.
 */
public interface HttpStack {
}
