package com.taldadex.utils;

/**
 * Entry of a doubly linked list holding a key and its value; left points towards the head, right
 * towards the tail.
 */
public class Node<K, V> {

	private final K key;
	private V value;
	private Node<K, V> left;
	private Node<K, V> right;

	public Node(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	public Node<K, V> getLeft() {
		return left;
	}

	public void setLeft(Node<K, V> left) {
		this.left = left;
	}

	public Node<K, V> getRight() {
		return right;
	}

	public void setRight(Node<K, V> right) {
		this.right = right;
	}

	/**
	 * Drops the value and both links; the key stays.
	 */
	public void clear() {
		value = null;
		left = null;
		right = null;
	}
}
