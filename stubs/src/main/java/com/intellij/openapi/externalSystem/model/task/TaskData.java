// Stand-in for the IntelliJ Platform's TaskData: a task of an imported project.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.project.ExternalEntityData;
import org.jetbrains.annotations.NotNull;

public class TaskData implements ExternalEntityData {
    private final ProjectSystemId owner;
    private final String name;
    private final String linkedExternalProjectPath;

    /**
     * Only owner, name and path are kept, whereas the IntelliJ Platform's TaskData also takes a
     * description.
     */
    public TaskData(@NotNull ProjectSystemId owner, @NotNull String name, @NotNull String linkedExternalProjectPath) {
        this.owner = owner;
        this.name = name;
        this.linkedExternalProjectPath = linkedExternalProjectPath;
    }

    @Override
    public @NotNull ProjectSystemId getOwner() {
        return owner;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getLinkedExternalProjectPath() {
        return linkedExternalProjectPath;
    }
}
