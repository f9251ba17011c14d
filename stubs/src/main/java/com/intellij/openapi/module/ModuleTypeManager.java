// Stand-in for the IntelliJ Platform's ModuleTypeManager: the module types known by id.
package com.intellij.openapi.module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleTypeManager {
    private static final ModuleTypeManager INSTANCE = new ModuleTypeManager();
    private final Map<String, ModuleType<?>> types = new ConcurrentHashMap<>();

    public static @NotNull ModuleTypeManager getInstance() {
        return INSTANCE;
    }

    public void registerModuleType(@NotNull ModuleType<?> type) {
        types.put(type.getId(), type);
    }

    public @Nullable ModuleType<?> findByID(@NotNull String moduleTypeID) {
        // An unknown id gives null here, where the platform returns an unknown-type placeholder.
        return types.get(moduleTypeID);
    }
}
