// Stand-in for the IntelliJ Platform's RegistryValue: one registry key, its default and its current value.
package com.intellij.openapi.util.registry;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegistryValue {
    private final String key;
    private volatile String defaultValue;
    private volatile String value;
    private final List<RegistryValueListener> listeners = new CopyOnWriteArrayList<>();

    RegistryValue(@NotNull String key, @Nullable String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    void setDefault(@Nullable String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public @NotNull String getKey() {
        return key;
    }

    public @NotNull String asString() {
        String current = value != null ? value : defaultValue;
        return current == null ? "" : current;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(asString().trim());
    }

    public int asInteger() {
        try {
            return Integer.parseInt(asString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isChangedFromDefault() {
        return value != null && !value.equals(defaultValue);
    }

    public void setValue(@NotNull String value) {
        for (RegistryValueListener listener : listeners) listener.beforeValueChanged(this);
        this.value = value;
        for (RegistryValueListener listener : listeners) listener.afterValueChanged(this);
    }

    public void setValue(boolean value) {
        setValue(Boolean.toString(value));
    }

    public void setValue(int value) {
        setValue(Integer.toString(value));
    }

    public void resetToDefault() {
        if (value != null) setValue(defaultValue == null ? "" : defaultValue);
        value = null;
    }

    public void addListener(@NotNull RegistryValueListener listener, @NotNull Disposable parent) {
        listeners.add(listener);
        Disposer.register(parent, () -> listeners.remove(listener));
    }

    @Override
    public String toString() {
        return key + "=" + asString();
    }
}
