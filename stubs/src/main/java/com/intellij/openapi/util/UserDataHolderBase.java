// Stand-in for the IntelliJ Platform's UserDataHolderBase: user data kept in a concurrent map.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolderEx {
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> @Nullable T getUserData(@NotNull Key<T> key) {
        return (T) userData.get(key);
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }

    public void clearUserData() {
        userData.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> @NotNull T putUserDataIfAbsent(@NotNull Key<T> key, @NotNull T value) {
        return (T) userData.computeIfAbsent(key, k -> value);
    }

    @Override
    public <T> boolean replace(@NotNull Key<T> key, T oldValue, T newValue) {
        synchronized (userData) {
            if (!Objects.equals(userData.get(key), oldValue)) return false;
            putUserData(key, newValue);
            return true;
        }
    }

    public void copyUserDataTo(@NotNull UserDataHolderBase other) {
        other.userData.putAll(userData);
    }
}
