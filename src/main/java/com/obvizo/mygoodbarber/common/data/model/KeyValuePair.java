package com.obvizo.mygoodbarber.common.data.model;

/**
 * Immutable pair of a key and its value (the value may be null).
 */
public class KeyValuePair<K, V> {

	private final K key;
	private final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
