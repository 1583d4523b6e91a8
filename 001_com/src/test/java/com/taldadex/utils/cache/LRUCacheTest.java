/*
 * Checks LRUCache with capacity 2 and a callback that receives every value leaving the cache.
 * Values leave by eviction, by replacement and by clear. The expected list grows in a traced
 * order.
 */
package com.taldadex.utils.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LRUCacheTest {

	@Test
	void theLeastRecentlyUsedEntryIsEvictedAndEveryValueLeavingGoesToTheCallback() {
		List<String> left = new ArrayList<>();
		// The cache holds two entries and passes each departing value to the list.
		LRUCache<String, String> cache = new LRUCache<>(2, left::add);
		assertNull(cache.put("a", "A"));
		cache.put("b", "B");
		cache.get("a");
		// Reading "a" made it the most recent, so putting "c" evicts "b"; put returns the evicted
		// key.
		assertEquals("b", cache.put("c", "C"));
		assertEquals(List.of("B"), left);
		assertNull(cache.get("b"));
		// Replacing a value hands the old one over; it also makes "a" the most recent.
		cache.put("a", "A2");
		// "a" was refreshed by the replacement, so "d" evicts "c"; the list now holds B, the old
		// A, and C.
		assertEquals("c", cache.put("d", "D"));
		assertEquals(List.of("B", "A", "C"), left);
		cache.clear();
		// clear hands over the two remaining values, A2 and D, taking the count from 3 to 5.
		assertEquals(5, left.size());
		assertEquals(0, cache.size());
	}
}
