/*
 * Declares every analytics call the framework can make (sign-in and sign-off, player level,
 * payments, item buys, uses and bonuses, level start, finish and failure, custom events, debug
 * mode and the GL context) as an empty method on an agent base. A subclass overrides only the
 * calls its service supports, and any call it leaves alone does nothing.
 */
package com.brirator.framework.analytics;

import com.brirator.framework.base.BaseAgent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseAnalyticsAgent extends BaseAgent {

	public void setDebugMode(boolean enable) {
	}

	public void setOpenGLContext(GL10 gl) {
	}

	public void profileSignIn(String uniqueId) {
	}

	public void profileSignIn(String provider, String uniqueId) {
	}

	public void profileSignOff() {
	}

	public void setPlayerLevel(int level) {
	}

	public void pay(int coins, double money, String source) {
	}

	/**
	 * Each overload of pay, bonus and event is a separate no-op, so a subclass must override every
	 * form it wants reported.
	 */
	public void pay(int coins, String iapId, int quantity, double price, String currency) {
	}

	public void buy(String item, int amount, double price) {
	}

	public void use(String item, int amount, double price) {
	}

	public void bonus(double coins, int source) {
	}

	public void bonus(String item, int amount, double price, int source) {
	}

	public void startLevel(String level) {
	}

	public void finishLevel(String level, String score) {
	}

	public void failLevel(String level, String score) {
	}

	public void event(String eventId) {
	}

	public void event(String eventId, String label) {
	}

	public void event(String eventId, HashMap<String, String> attributes) {
	}

	public void event(String eventId, HashMap<String, String> attributes, int difference) {
	}
}
