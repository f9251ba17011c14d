// Stand-in for the IntelliJ Gradle plug-in's CachedModuleDataFinder: finds a module's imported Gradle data.
package org.jetbrains.plugins.gradle.execution.build;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.util.GradleModuleData;
import org.jetbrains.plugins.gradle.util.GradleUtil;

public final class CachedModuleDataFinder {
    private CachedModuleDataFinder() {
    }

    public static @Nullable GradleModuleData getGradleModuleData(@NotNull Module module) {
        DataNode<ModuleData> node = GradleUtil.findGradleModuleData(module);
        return node == null ? null : new GradleModuleData(node);
    }
}
