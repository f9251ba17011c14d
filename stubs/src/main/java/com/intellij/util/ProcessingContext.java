// Stand-in for the IntelliJ Platform's ProcessingContext: values shared between the steps of a match or completion.
package com.intellij.util;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
    private Map<Object, Object> map;

    public @NotNull Map<Object, Object> getSharedContext() {
        if (map == null) map = new HashMap<>();
        return map;
    }

    public Object get(@NotNull Object key) {
        return map == null ? null : map.get(key);
    }

    public void put(@NotNull Object key, Object value) {
        getSharedContext().put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(@NotNull Key<T> key) {
        return map == null ? null : (T) map.get(key);
    }

    public <T> void put(@NotNull Key<T> key, T value) {
        getSharedContext().put(key, value);
    }
}
