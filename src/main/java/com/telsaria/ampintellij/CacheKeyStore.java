/*
 * Hands out IntelliJ user-data keys per project, so a key is found by a value instead of being
 * held in a static field. getKey maps any value, by equals and hashCode, to one shared Key for as
 * long as the project service lives. getKeys gives each owner object its own map from strings to
 * keys. That map is held weakly by owner and fills itself on lookup.
 */
package com.telsaria.ampintellij;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Keys for cached values, one per key value: asking twice with equal values gives the same key, so
 * a cache slot can be named by a string or a class instead of a constant.
 */
public final class CacheKeyStore {

    /**
     * Held strongly for the service's lifetime; each key's name is "CacheKeyStore." plus the
     * value's toString.
     */
    private final Map<Object, Key<?>> keys = new ConcurrentHashMap<>();
    /**
     * The synchronized wrapper is needed because a WeakHashMap alone is not safe for concurrent
     * computeIfAbsent calls.
     */
    private final Map<Object, Map<String, Key>> ownerKeys = Collections.synchronizedMap(new WeakHashMap<>());

    @NotNull
    public static CacheKeyStore getInstance(@NotNull Project project) {
        return project.getService(CacheKeyStore.class);
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T> Key<T> getKey(@NotNull Object value) {
        return (Key<T>) keys.computeIfAbsent(value, it -> Key.create("CacheKeyStore." + it));
    }

    /**
     * The keys of one owner by key string; a key is made on the first get of its string. They are
     * dropped with the owner.
     */
    @NotNull
    public static Map<String, Key> getKeys(@NotNull Project project, @NotNull Object owner) {
        // Two owners of the same class get separate maps, whose keys share names but are distinct
        // Key objects.
        return getInstance(project).ownerKeys.computeIfAbsent(owner, it -> new KeyMap(it.getClass().getName()));
    }

    private static final class KeyMap extends ConcurrentHashMap<String, Key> {
        private final String prefix;

        private KeyMap(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Key get(Object key) {
            // Any get with a String returns a key and never null. An owner of class a.Foo asking
            // for "x" gets a key named "a.Foo.x", and the same key on every later get. A
            // non-String argument fails the cast.
            return computeIfAbsent((String) key, it -> Key.create(prefix + "." + it));
        }
    }
}
