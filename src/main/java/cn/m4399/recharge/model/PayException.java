/*
 * Holder of the payment SDK's exceptions.
 */
package cn.m4399.recharge.model;

public class PayException {

    /*
     * Checked exception carrying only a message, raised when a fragment cannot be created.
     */

    /**
     * @FragmentCreationException 异常处理
     *
     */
    public static class FragmentCreationException extends Exception{
	private static final long serialVersionUID = 1L;

	public FragmentCreationException(String message) {
		super(message);
	}
    }
}
