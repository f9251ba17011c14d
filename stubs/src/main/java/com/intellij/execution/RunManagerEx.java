// Stand-in for the IntelliJ Platform's RunManagerEx: the run manager with its extended view.
package com.intellij.execution;

import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public abstract class RunManagerEx extends RunManager {
    public static @NotNull RunManagerEx getInstanceEx(@NotNull Project project) {
        return project.getService(RunManagerImpl.class);
    }
}
