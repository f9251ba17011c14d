// Stand-in for the IntelliJ Platform's MultiMap: a key with a collection of values.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
    private final Map<K, Collection<V>> map;

    public MultiMap() {
        map = new HashMap<>();
    }

    private MultiMap(int initialCapacity, float loadFactor) {
        map = new HashMap<>(initialCapacity, loadFactor);
    }

    public static <K, V> @NotNull MultiMap<K, V> create() {
        return new MultiMap<>();
    }

    public static <K, V> @NotNull MultiMap<K, V> create(int initialCapacity, float loadFactor) {
        return new MultiMap<>(initialCapacity, loadFactor);
    }

    public void putValue(@Nullable K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /** Replaces the key's values with the given ones. */
    public void put(K key, @NotNull Collection<? extends V> values) {
        map.put(key, new ArrayList<>(values));
    }

    public void putValues(K key, @NotNull Collection<? extends V> values) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).addAll(values);
    }

    public @NotNull Collection<V> get(K key) {
        Collection<V> values = map.get(key);
        return values == null ? Collections.emptyList() : values;
    }

    public @NotNull Collection<V> getModifiable(K key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    public @NotNull Set<K> keySet() {
        return map.keySet();
    }

    public @NotNull Collection<V> values() {
        Collection<V> result = new ArrayList<>();
        map.values().forEach(result::addAll);
        return result;
    }

    public @NotNull Set<Map.Entry<K, Collection<V>>> entrySet() {
        return map.entrySet();
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public @Nullable Collection<V> remove(K key) {
        return map.remove(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }
}
