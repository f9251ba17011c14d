// Stand-in for the IntelliJ Platform's ToolWindowManager.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public abstract class ToolWindowManager {
    public static @NotNull ToolWindowManager getInstance(@NotNull Project project) {
        return project.getService(ToolWindowManager.class);
    }

    public abstract @Nullable ToolWindow getToolWindow(@Nullable String id);

    public abstract @NotNull Set<String> getToolWindowIdSet();

    public abstract String @NotNull [] getToolWindowIds();

    public abstract @Nullable String getActiveToolWindowId();

    public abstract void invokeLater(@NotNull Runnable runnable);
}
