// Stand-in for the IntelliJ Platform's ModuleListener: told of modules added, removed and renamed.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.util.Function;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;
import java.util.List;

public interface ModuleListener extends EventListener {
    @Topic.ProjectLevel
    Topic<ModuleListener> TOPIC = new Topic<>(ModuleListener.class, Topic.BroadcastDirection.TO_DIRECT_CHILDREN);

    default void modulesAdded(@NotNull Project project, @NotNull List<? extends Module> modules) {
        for (Module module : modules) moduleAdded(project, module);
    }

    default void moduleAdded(@NotNull Project project, @NotNull Module module) {
    }

    default void beforeModuleRemoved(@NotNull Project project, @NotNull Module module) {
    }

    default void moduleRemoved(@NotNull Project project, @NotNull Module module) {
    }

    default void modulesRenamed(@NotNull Project project, @NotNull List<? extends Module> modules,
                                @NotNull Function<? super Module, String> oldNameProvider) {
    }
}
