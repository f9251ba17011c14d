// Stand-in for the IntelliJ Platform's extension area: points are made on first request by name.
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.ExtensionsArea;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtensionsAreaImpl implements ExtensionsArea {
    private final Map<String, ExtensionPointImpl<?>> points = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> @NotNull ExtensionPointImpl<T> getExtensionPoint(@NotNull String extensionPointName) {
        // Unknown names get a new point here, unlike the IntelliJ Platform, which throws for an
        // unregistered name.
        return (ExtensionPointImpl<T>) points.computeIfAbsent(extensionPointName, ExtensionPointImpl::new);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> @Nullable ExtensionPoint<T> getExtensionPointIfRegistered(@NotNull String extensionPointName) {
        return (ExtensionPoint<T>) points.get(extensionPointName);
    }

    @Override
    public boolean hasExtensionPoint(@NotNull String extensionPointName) {
        return points.containsKey(extensionPointName);
    }
}
