// Stand-in for the IntelliJ Platform's ExternalSystemApiUtil: module links and data-node lookups.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.Key;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ExternalSystemApiUtil {
    private ExternalSystemApiUtil() {
    }

    public static boolean isExternalSystemAwareModule(@NotNull ProjectSystemId systemId, @Nullable Module module) {
        return module != null && !module.isDisposed()
                && systemId.getId().equals(ExternalSystemModulePropertyManager.getInstance(module).getExternalSystemId());
    }

    public static @Nullable String getExternalProjectPath(@Nullable Module module) {
        return module == null ? null : ExternalSystemModulePropertyManager.getInstance(module).getLinkedProjectPath();
    }

    public static @Nullable String getExternalRootProjectPath(@Nullable Module module) {
        return module == null ? null : ExternalSystemModulePropertyManager.getInstance(module).getRootProjectPath();
    }

    public static @Nullable String getExternalModuleType(@Nullable Module module) {
        return module == null ? null : ExternalSystemModulePropertyManager.getInstance(module).getExternalModuleType();
    }

    @SuppressWarnings("unchecked")
    public static <T> @Nullable DataNode<T> find(@NotNull DataNode<?> node, @NotNull Key<T> key) {
        for (DataNode<?> child : node.getChildren()) {
            if (child.getKey().equals(key)) return (DataNode<T>) child;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> @NotNull Collection<DataNode<T>> findAll(@NotNull DataNode<?> parent, @NotNull Key<T> key) {
        List<DataNode<T>> result = new ArrayList<>();
        for (DataNode<?> child : parent.getChildren()) {
            if (child.getKey().equals(key)) result.add((DataNode<T>) child);
        }
        return result;
    }
}
