/*
 * Checked exception carrying only a message, raised when a fragment cannot be created.
 */
package cn.m4399.recharge.model;

/**
 * @FragmentCreationException 异常处理
 *
 */
public class PayException$FragmentCreationException extends Exception{
	private static final long serialVersionUID = 1L;

	public PayException$FragmentCreationException(String message) {
		super(message);
	}
}
