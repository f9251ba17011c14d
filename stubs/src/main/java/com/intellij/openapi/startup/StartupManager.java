// Stand-in for the IntelliJ Platform's StartupManager.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class StartupManager {
    public static StartupManager getInstance(@NotNull Project project) {
        return project.getService(StartupManager.class);
    }

    public abstract void runAfterOpened(@NotNull Runnable runnable);

    public abstract void runWhenProjectIsInitialized(@NotNull Runnable runnable);

    public abstract boolean postStartupActivityPassed();
}
