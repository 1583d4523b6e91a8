/*
 * Key-value cache contract whose entrySet exposes the cache's linked nodes rather than bare
 * values.
 */
package com.taldadex.utils.cache;

import com.taldadex.utils.Node;

import java.util.Map;
import java.util.Set;

public interface Cache<K, V> {
	
	K put(K key, V value);

	V get(K key);

	int size();
	
	Set<Map.Entry<K,Node<K, V>>> entrySet();
	
	void clear();
}
