// Stand-in for the IntelliJ Platform's ImportSpec: what to re-import and whom to tell.
package com.intellij.openapi.externalSystem.importing;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.service.project.ExternalProjectRefreshCallback;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImportSpec {
    private final Project project;
    private final ProjectSystemId externalSystemId;
    private final ProgressExecutionMode progressExecutionMode;
    private final ExternalProjectRefreshCallback callback;

    ImportSpec(Project project, ProjectSystemId externalSystemId, ProgressExecutionMode mode, ExternalProjectRefreshCallback callback) {
        this.project = project;
        this.externalSystemId = externalSystemId;
        this.progressExecutionMode = mode;
        this.callback = callback;
    }

    public @NotNull Project getProject() {
        return project;
    }

    public @NotNull ProjectSystemId getExternalSystemId() {
        return externalSystemId;
    }

    public @NotNull ProgressExecutionMode getProgressExecutionMode() {
        return progressExecutionMode;
    }

    public @Nullable ExternalProjectRefreshCallback getCallback() {
        return callback;
    }
}
