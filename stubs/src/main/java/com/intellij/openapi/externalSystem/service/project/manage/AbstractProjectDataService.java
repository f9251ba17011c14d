// Stand-in for the IntelliJ Platform's AbstractProjectDataService: applies one kind of imported data to the IDE.
package com.intellij.openapi.externalSystem.service.project.manage;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.Key;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.service.project.IdeModelsProvider;
import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * Only importData and onSuccessImport are offered, whereas the IntelliJ Platform's class also has
 * hooks for orphan data and removal.
 */
public abstract class AbstractProjectDataService<E, I> {
    public abstract @NotNull Key<E> getTargetDataKey();

    public void importData(@NotNull Collection<DataNode<E>> toImport, @Nullable ProjectData projectData,
                           @NotNull Project project, @NotNull IdeModifiableModelsProvider modelsProvider) {
    }

    public void onSuccessImport(@NotNull Collection<DataNode<E>> imported, @Nullable ProjectData projectData,
                                @NotNull Project project, @NotNull IdeModelsProvider modelsProvider) {
    }
}
