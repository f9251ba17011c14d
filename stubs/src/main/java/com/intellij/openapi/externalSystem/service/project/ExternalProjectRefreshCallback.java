// Stand-in for the IntelliJ Platform's ExternalProjectRefreshCallback: the outcome of re-importing a project.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.DataNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExternalProjectRefreshCallback {
    default void onSuccess(@Nullable DataNode<?> externalProject) {
    }

    default void onFailure(@NotNull String errorMessage, @Nullable String errorDetails) {
    }
}
