/*
 * Checks Timer, a ring of slots advanced by onExpire that fires each submitted Pollable once its
 * delay is covered. The tests call onExpire directly, so ticks are counted rather than timed.
 */
package com.taldadex.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TimerTest {

	/**
	 * Records its name in the shared list each time it expires.
	 */
	private static Pollable named(String name, List<String> fired) {
		return new Pollable() {
			public void onExpire() {
				fired.add(name);
			}

			public String getName() {
				return name;
			}
		};
	}

	@Test
	void aDelayFiresOnTheTickThatCoversItRoundedUpAcrossTheRing() {
		List<String> fired = new ArrayList<>();
		// Four slots, each tick standing for two seconds.
		Timer timer = new Timer(4, 2, TimeUnit.SECONDS);
		// Delays round up to whole ticks: 5 s over 2 s ticks is 2.5, so 3 ticks, and 2 s is 1
		// tick.
		timer.submit(named("5s", fired), 5);
		timer.submit(named("2s", fired), 2);
		List<String> perTick = new ArrayList<>();
		for (int tick = 1; tick <= 3; tick++) {
			timer.onExpire();
			perTick.add(tick + ":" + fired);
		}
		// The list is never cleared in this loop, so "2s" appears from tick 1 onward and "5s"
		// joins at tick 3.
		assertEquals(List.of("1:[2s]", "2:[2s]", "3:[2s, 5s]"), perTick);

		// Submitted after three ticks, four ticks ahead wraps round the ring of four slots: it fires
		// on the fourth tick and only then.
		fired.clear();
		// 8 s is 4 ticks, as many as the ring has slots; it must fire at tick 4 and not again at
		// tick 8.
		timer.submit(named("8s", fired), 8);
		List<Integer> firedAt = new ArrayList<>();
		for (int tick = 1; tick <= 8; tick++) {
			timer.onExpire();
			if (fired.size() > firedAt.size())
				firedAt.add(tick);
		}
		assertEquals(List.of(4), firedAt);
	}
}
