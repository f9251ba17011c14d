// Stand-in for the IntelliJ Gradle plug-in's GradleUtil: the imported data of a Gradle module.
package org.jetbrains.plugins.gradle.util;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GradleUtil {
    private GradleUtil() {
    }

    public static @Nullable DataNode<ModuleData> findGradleModuleData(@NotNull Module module) {
        return ProjectDataManager.getInstance().findModuleData(module, GradleConstants.SYSTEM_ID);
    }
}
