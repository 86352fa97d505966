package cn.m4399.recharge.control.strategy.sign;

public class SignUtils {
	/**
	 * Encodes the given values into a sign.
	 *
	 * @param infos the values to sign
	 *
	 * @return the sign
	 */
	public static native String nativeEncode(String[] infos);
	
	/**
	 * Obtain the value of 'm'.
	 * 
	 * @param mark the values the mark is made from
	 */
	public static native String nativeGetMark(String[] mark);
	
	/**
	 * Decodes a signed message from the server into '|' separated values.
	 * 
	 * @param message Message from the server
	 */
	public static native String nativeDecode(String message);
}
