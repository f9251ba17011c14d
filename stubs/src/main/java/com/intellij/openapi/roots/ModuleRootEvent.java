// Stand-in for the IntelliJ Platform's ModuleRootEvent.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public abstract class ModuleRootEvent extends EventObject {
    protected ModuleRootEvent(@NotNull Project project) {
        super(project);
    }

    public @NotNull Project getProject() {
        return (Project) getSource();
    }

    public abstract boolean isCausedByFileTypesChange();

    public abstract boolean isCausedByWorkspaceModelChangesOnly();
}
