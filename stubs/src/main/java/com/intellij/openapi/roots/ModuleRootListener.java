// Stand-in for the IntelliJ Platform's ModuleRootListener: told when the roots of a project's modules change.
package com.intellij.openapi.roots;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface ModuleRootListener extends EventListener {
    @Topic.ProjectLevel
    Topic<ModuleRootListener> TOPIC = new Topic<>(ModuleRootListener.class, Topic.BroadcastDirection.TO_DIRECT_CHILDREN);

    default void beforeRootsChange(@NotNull ModuleRootEvent event) {
    }

    default void rootsChanged(@NotNull ModuleRootEvent event) {
    }
}
