/*
 * Bounded least-recently-used cache. A HashMap finds nodes by key, while a doubly linked list
 * orders them from head (most recent) to tail (least recent). put and get move the touched node to
 * the head, and inserting past MAX_SIZE evicts the tail. The callback receives values that leave
 * through replacement, eviction or clear.
 */
package com.taldadex.utils.cache;

import com.taldadex.utils.Node;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LRUCache<K, V> implements Cache<K,V> {
	
	private static final Logger logger = LogManager.getLogger(LRUCache.class);

	final int MAX_SIZE;
	static final int DEFAULT_SIZE = 64;

	Map<K, Node<K, V>> map;
	Node<K, V> head;
	Node<K, V> tail;
	
	LRUCallback<V> callback;


	public LRUCache() {
		this.MAX_SIZE = DEFAULT_SIZE;
		init(DEFAULT_SIZE);
		initCallback(initEmptyCallBack());
	}

	public LRUCache(int threshold) {
		this.MAX_SIZE = threshold;
		init(MAX_SIZE);
		initCallback(initEmptyCallBack());
	}
	
	public LRUCache(int threshold, LRUCallback<V> callback) {
		this.MAX_SIZE = threshold;
		init(threshold);
		initCallback(callback);
	}
	
	private void init(int size) {
		map = new HashMap<K, Node<K, V>>(size);
	}
	
	private void initCallback(LRUCallback<V> callback) {
		this.callback = callback;
	}
	
	private LRUCallback<V> initEmptyCallBack() {
		return new LRUCallback<V>() {
			@Override
			public Object execute(V v) {
				return v;
			}
		};
	}

	/**
	 * Returns the evicted key, or null when nothing was evicted. A replaced value goes to the
	 * callback only when it is non-null and not equal to the new value.
	 */
	public K put(K key, V value) {
		K lruKey = null;
		if (map.containsKey(key)) {
			Node<K, V> tmpNode = map.get(key);
			V oldValue = tmpNode.getValue();
			
			if(oldValue != null && !oldValue.equals(value))
				callback.execute(oldValue);
			
			tmpNode.setValue(value); // Update existing key
			recentlyUsed(tmpNode);	 // Update LRU list
		} else {				
			Node<K, V> tmpNode = new Node<K,V>(key, value);			
			// Eviction runs before insertion. For example, with MAX_SIZE 2 and two entries, a
			// third put first removes the tail, so the map never holds more than 2.
			if ((map.size() + 1) > MAX_SIZE) { // Remove LRU entry
				lruKey = executeLRU();				
			}			
			insertToList(tmpNode);	// Insert into LRU list
			map.put(key, tmpNode);	// Insert into hash-map
		}
		
		return lruKey;
	}

	public V get(K key) {
		V data = null;
		if(map.containsKey(key)) {
			Node<K, V> node = map.get(key);
			data = node.getValue();
			recentlyUsed(node);
		}
		return data;
	}

	public int size() {		
		return map.size();
	}

	/**
	 * Links the node in at the head; on an empty list the node also becomes the tail.
	 */
	private void insertToList(Node<K,V> newNode) {
		newNode.setLeft(null);
		newNode.setRight(head);
		if (head != null) {
			head.setLeft(newNode);
		}
		
		head = newNode;
		if (tail == null) {
			tail = head;
		}
	}

	/**
	 * Unlinks the node and moves head or tail when the node sat at an end. The node's own links
	 * stay set, so callers either reinsert it or drop it.
	 */
	private void removeFromList(Node<K,V> removeNode) {
		if (removeNode.getLeft() != null) {
			removeNode.getLeft().setRight(removeNode.getRight());
		} else {
			head = removeNode.getRight();
		}

		if (removeNode.getRight() != null) {
			removeNode.getRight().setLeft(removeNode.getLeft());
		} else {
			tail = removeNode.getLeft();
		}
	}

	private void recentlyUsed(Node<K,V> tmpNode) {
		removeFromList(tmpNode);
		insertToList(tmpNode);
	}
	
	/**
	 * Needs a non-empty list. The map entry is removed by the tail's key before unlinking, because
	 * removeFromList changes tail.
	 */
	protected K executeLRU() { 	// Executes LRU & additional operation
					
		if (logger.isDebugEnabled()) {
			logger.debug("Executing LRU, since Cache reached max threshold [" + size() + "]");
		}
		Node<K, V> removeNode = map.remove(tail.getKey());
		removeFromList(tail);		
		callback.execute(removeNode.getValue()); // Call back for additional operation		
		return removeNode.getKey();
	}
	
	@Override
	public Set<Map.Entry<K, Node<K, V>>> entrySet() {
		return map.entrySet();
	}
	
	/**
	 * Passes every value to the callback and clears each node before it empties the map and the
	 * list.
	 */
	public void clear() {
		for (Map.Entry<K, Node<K, V>> entry : entrySet()) {			
			Node<K, V> currentNode = entry.getValue();
			callback.execute(currentNode.getValue());
			currentNode.clear();
		}
		map.clear();
		head = tail = null;
	}


}
