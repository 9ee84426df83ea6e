/*
 * Implements a Map on an ArrayList of key-value entries, keeping insertion order and finding keys
 * by a linear equals scan that also accepts a null key. put adds or replaces entries. get, remove,
 * containsKey and iteration come from AbstractMap working through entrySet, a view whose iterator
 * is the list's own iterator, so removals through it change the list directly.
 */
package com.common.common.utils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 这里使用 list 来 set map
 */
@Keep
public class ArrayMap<K, V> extends AbstractMap<K, V> implements Cloneable, Serializable {

	private static final long serialVersionUID = 4638018125560214478L;

	/**
	 * equals and hashCode follow the Map.Entry contract (key hash XOR value hash, with null as 0),
	 * so these entries compare equal to entries from other Map implementations.
	 */
	static class Entry implements Map.Entry<Object, Object>, Serializable {

		private static final long serialVersionUID = -5102537653979829284L;

		protected Object key;
		protected Object value;

		public Entry(Object key, Object value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public boolean equals(Object object) {
			if (!(object instanceof Map.Entry)) {
				return false;
			}
			Map.Entry<?, ?> that = (Map.Entry<?, ?>) object;
			return (this.key == null ? that.getKey() == null : this.key
					.equals(that.getKey()))
					&& (this.value == null ? that.getValue() == null
							: this.value.equals(that.getValue()));
		}

		@Override
		public Object getKey() {
			return key;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public int hashCode() {
			return (this.key == null ? 0 : this.key.hashCode())
					^ (this.value == null ? 0 : this.value.hashCode());
		}

		@Override
		public Object setValue(Object value) {
			Object oldValue = this.value;
			this.value = value;
			return oldValue;
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}

	private ArrayList<Entry> list;
	/**
	 * Cached entry-set view built lazily by entrySet; writeObject hides it because the anonymous
	 * set is not serializable.
	 */
	private Set<Entry> entries = null;

	public ArrayMap() {
		list = new ArrayList<>();
	}


	public ArrayMap(int initialCapacity) {
		list = new ArrayList<>(initialCapacity);
	}


	public ArrayMap(Map<? extends K, ? extends V> map) {
		list = new ArrayList<>();
		putAll(map);
	}


	private void readObject(java.io.ObjectInputStream ois)
			throws java.io.IOException, ClassNotFoundException {
		// Keeps the cache empty, so the first entrySet call after reading builds a view bound to
		// the deserialized list.
		entries = null;
		ois.defaultReadObject();
	}

	private void writeObject(java.io.ObjectOutputStream oos)
			throws java.io.IOException {
		// The anonymous AbstractSet does not implement Serializable, so it is nulled for
		// defaultWriteObject and restored in finally even if writing throws.
		Set<Entry> tmp = entries;
		try {
			entries = null;
			oos.defaultWriteObject();
		} finally {
			entries = tmp;
		}
	}

	@Override
	public Object clone() {
		// The copy gets a new list with new Entry objects through putAll, but the keys and values
		// themselves are shared with this map.
		return new ArrayMap<K, V>(this);
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		if (entries == null) {
			entries = new AbstractSet<Entry>() {
				@Override
				public void clear() {
					list.clear();
				}

				@Override
				public Iterator iterator() {
					return list.iterator();
				}

				@Override
				public int size() {
					return list.size();
				}
			};
		}
		return (Set) entries;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V put(K key, V value) {
		// pos counts the entries scanned before a match and equals size when nothing matched. For
		// example, with keys [a, b], put(b, v) stops at pos 1 and replaces, while put(c, v) ends
		// at pos 2 == size and appends.
		int pos = 0;
		int size = list.size();
		Entry entry = null;
		if (null == key) {
			for (int i = 0; i < size; i++) {
				entry = list.get(i);
				if (entry.getKey() == null) {
					break;
				}
				pos++;
			}
		} else {
			for (int i = 0; i < size; i++) {
				entry = list.get(i);
				if (key.equals(entry.getKey())) {
					break;
				}
				pos++;
			}
		}

		Object oldValue = null;

		// When nothing matched, entry still holds the last scanned entry, so the pos test, not
		// entry, must decide between update and append.
		if (pos < size) {
			oldValue = entry.getValue();
			entry.setValue(value);
		} else {
			list.add(new Entry(key, value));
		}

		// Returns null for a new key, which looks the same as replacing a stored null value.
		return (V) oldValue;
	}
}
