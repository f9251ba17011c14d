// Stand-in for the IntelliJ Platform's ExternalEntityData: imported data owned by a build system.
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import org.jetbrains.annotations.NotNull;

public interface ExternalEntityData {
    @NotNull ProjectSystemId getOwner();
}
