package com.quavatro.data.model;

import java.util.List;

/**
 * Pairs one value of type K with a list of V; both stay null until assigned.
 */
public class GenericsModel<K, V> {
	public K k;
	public List<V> list;
}
