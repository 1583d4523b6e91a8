/*
 * Hook that the LRU cache calls with each value leaving it.
 */
package com.taldadex.utils.cache;

public interface LRUCallback<V> {

	Object execute(V value);

}
