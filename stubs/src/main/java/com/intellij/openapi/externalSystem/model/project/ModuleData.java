// Stand-in for the IntelliJ Platform's ModuleData: an imported module with its external path and IDE module name.
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import org.jetbrains.annotations.NotNull;

public class ModuleData implements ExternalEntityData {
    private final String id;
    private final ProjectSystemId owner;
    private final String externalName;
    private final String linkedExternalProjectPath;
    private String internalName;

    public ModuleData(@NotNull String id, @NotNull ProjectSystemId owner, @NotNull String externalName,
                      @NotNull String linkedExternalProjectPath) {
        this.id = id;
        this.owner = owner;
        this.externalName = externalName;
        this.linkedExternalProjectPath = linkedExternalProjectPath;
        this.internalName = externalName;
    }

    @Override
    public @NotNull ProjectSystemId getOwner() {
        return owner;
    }

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getExternalName() {
        return externalName;
    }

    public @NotNull String getLinkedExternalProjectPath() {
        return linkedExternalProjectPath;
    }

    /** The name of the IDE module made for this data (the external name unless the import gives another). */
    public @NotNull String getInternalName() {
        return internalName;
    }

    public void setInternalName(@NotNull String internalName) {
        this.internalName = internalName;
    }
}
