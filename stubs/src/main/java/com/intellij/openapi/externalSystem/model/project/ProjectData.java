// Stand-in for the IntelliJ Platform's ProjectData: an imported project with its paths.
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import org.jetbrains.annotations.NotNull;

public class ProjectData implements ExternalEntityData {
    private final ProjectSystemId owner;
    private final String externalName;
    private final String linkedExternalProjectPath;

    public ProjectData(@NotNull ProjectSystemId owner, @NotNull String externalName, @NotNull String linkedExternalProjectPath) {
        this.owner = owner;
        this.externalName = externalName;
        this.linkedExternalProjectPath = linkedExternalProjectPath;
    }

    @Override
    public @NotNull ProjectSystemId getOwner() {
        return owner;
    }

    public @NotNull String getExternalName() {
        return externalName;
    }

    public @NotNull String getLinkedExternalProjectPath() {
        return linkedExternalProjectPath;
    }
}
