// Stand-in for the IntelliJ Platform's PluginId.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId implements Comparable<PluginId> {
    private static final Map<String, PluginId> ids = new ConcurrentHashMap<>();
    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static @NotNull PluginId getId(@NotNull String idString) {
        return ids.computeIfAbsent(idString, PluginId::new);
    }

    public static PluginId findId(@NotNull String idString) {
        return ids.get(idString);
    }

    public @NotNull String getIdString() {
        return idString;
    }

    @Override
    public int compareTo(@NotNull PluginId o) {
        return idString.compareTo(o.idString);
    }

    @Override
    public String toString() {
        return idString;
    }
}
