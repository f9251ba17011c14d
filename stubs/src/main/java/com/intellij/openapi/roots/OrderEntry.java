// Stand-in for the IntelliJ Platform's OrderEntry: one entry of a module's dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;

public interface OrderEntry {
    @NotNull String getPresentableName();

    @NotNull Module getOwnerModule();

    boolean isValid();
}
