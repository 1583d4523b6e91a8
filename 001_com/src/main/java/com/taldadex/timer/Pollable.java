/*
 * Contract for the callbacks that the timer and the clock fire when their delay expires.
 */
package com.taldadex.timer;

public interface Pollable {
	void onExpire();
	String getName();
}
