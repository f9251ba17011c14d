// Stand-in for the IntelliJ Platform's ImportSpecBuilder: builds an import spec.
package com.intellij.openapi.externalSystem.importing;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.service.project.ExternalProjectRefreshCallback;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImportSpecBuilder {
    private final Project project;
    private final ProjectSystemId externalSystemId;
    private ProgressExecutionMode mode = ProgressExecutionMode.IN_BACKGROUND_ASYNC;
    private ExternalProjectRefreshCallback callback;

    public ImportSpecBuilder(@NotNull Project project, @NotNull ProjectSystemId id) {
        this.project = project;
        this.externalSystemId = id;
    }

    public @NotNull ImportSpecBuilder use(@NotNull ProgressExecutionMode executionMode) {
        mode = executionMode;
        return this;
    }

    public @NotNull ImportSpecBuilder callback(@Nullable ExternalProjectRefreshCallback callback) {
        this.callback = callback;
        return this;
    }

    public @NotNull ImportSpec build() {
        return new ImportSpec(project, externalSystemId, mode, callback);
    }
}
