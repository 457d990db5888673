/*
 * Sorts an index array by key with String.compareTo, then copies both arrays in that order so
 * values[i] stays paired with keys[i].
 */
package com.tormerix.utils;

import java.util.Arrays;

/**
 * Sorts key/value pairs by key (ascending), keeping each value with its key.
 */
public class SignHelper {
	private final String[] keys;
	private final String[] values;

	public SignHelper(String[] keys, String[] values) {
		Integer[] order = new Integer[keys.length];
		for (int i = 0; i < order.length; i++) order[i] = i;
		// values must be at least as long as keys, and a null key throws here; equal keys keep
		// their input order because the object sort is stable.
		Arrays.sort(order, (a, b) -> keys[a].compareTo(keys[b]));
		this.keys = new String[keys.length];
		this.values = new String[keys.length];
		for (int i = 0; i < order.length; i++) {
			this.keys[i] = keys[order[i]];
			this.values[i] = values[order[i]];
		}
	}

	public String[] getKeys() {
		return keys;
	}

	public String[] getValues() {
		return values;
	}
}
