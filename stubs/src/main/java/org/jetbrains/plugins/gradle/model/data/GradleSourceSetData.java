// Stand-in for the IntelliJ Gradle plug-in's GradleSourceSetData: a source set of an imported Gradle project (its own module).
package org.jetbrains.plugins.gradle.model.data;

import com.intellij.openapi.externalSystem.model.Key;
import com.intellij.openapi.externalSystem.model.ProjectKeys;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import org.jetbrains.annotations.NotNull;

public class GradleSourceSetData extends ModuleData {
    public static final Key<GradleSourceSetData> KEY = Key.create(GradleSourceSetData.class, ProjectKeys.MODULE.getProcessingWeight() + 1);

    public GradleSourceSetData(@NotNull String id, @NotNull ProjectSystemId owner, @NotNull String externalName,
                               @NotNull String linkedExternalProjectPath) {
        super(id, owner, externalName, linkedExternalProjectPath);
    }

    /** The source set's name (main, test): the last part of its id. */
    public @NotNull String getSourceSetName() {
        return getId().substring(getId().lastIndexOf(':') + 1);
    }
}
