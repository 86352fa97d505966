package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.OrderManager;

public interface SignStrategy {
	
	/**
	 * Creates the sign of a pay scheme and an order.
	 * 
	 * @param payScheme  Pay scheme.
	 * @param orderNO  The order to sign.
	 */
	public String createSign(String payScheme, OrderManager orderNO);
	
	/**
	 * Create a mark.
	 * 
	 * @param gameId The id of the game
	 * @param kind The second value the mark is made from.
	 */
	public String createMark(String gameId, String kind);
}
