// Stand-in for the IntelliJ Platform's DataProvider: a component that answers data ids.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface DataProvider {
    @Nullable Object getData(@NotNull String dataId);
}
