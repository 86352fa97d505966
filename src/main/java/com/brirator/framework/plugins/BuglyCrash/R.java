package com.brirator.framework.plugins.BuglyCrash;

public final class R {
	private R() {
	}
}
