// Stand-in for the IntelliJ Gradle plug-in's GradleModuleData: an imported Gradle module and its task paths.
package org.jetbrains.plugins.gradle.util;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.Key;
import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class GradleModuleData {
    private final DataNode<? extends ModuleData> dataNode;

    public GradleModuleData(@NotNull DataNode<? extends ModuleData> dataNode) {
        this.dataNode = dataNode;
    }

    public @NotNull ModuleData getModuleData() {
        return dataNode.getData();
    }

    public @NotNull String getGradlePath() {
        String id = getModuleData().getId();
        int colon = id.indexOf(':');
        return colon < 0 ? ":" : id.substring(colon);
    }

    public @NotNull String getTaskPathOfSimpleTaskName(@NotNull String simpleTaskName) {
        String path = getGradlePath();
        return (path.endsWith(":") ? path : path + ":") + simpleTaskName;
    }

    public <T> @NotNull List<T> findAll(@NotNull Key<T> key) {
        List<T> result = new ArrayList<>();
        for (DataNode<T> node : ExternalSystemApiUtil.findAll(dataNode, key)) result.add(node.getData());
        return result;
    }
}
