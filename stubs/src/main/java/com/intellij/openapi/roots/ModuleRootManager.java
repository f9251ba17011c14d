// Stand-in for the IntelliJ Platform's ModuleRootManager: the root model of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

public abstract class ModuleRootManager implements ModuleRootModel {
    public static @NotNull ModuleRootManager getInstance(@NotNull Module module) {
        return module.getService(ModuleRootManager.class);
    }

    public abstract @NotNull ModifiableRootModel getModifiableModel();
}
