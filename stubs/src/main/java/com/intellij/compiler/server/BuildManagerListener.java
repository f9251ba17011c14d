// Stand-in for the IntelliJ Platform's BuildManagerListener: hears, on the application bus, that a project's build starts.
package com.intellij.compiler.server;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.util.UUID;

public interface BuildManagerListener {
    Topic<BuildManagerListener> TOPIC = Topic.create("Build Manager", BuildManagerListener.class);

    default void buildStarted(@NotNull Project project, @NotNull UUID sessionId, boolean isAutomake) {
    }
}
