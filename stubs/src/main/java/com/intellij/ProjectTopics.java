// Stand-in for the IntelliJ Platform's ProjectTopics.
package com.intellij;

import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.util.messages.Topic;

public final class ProjectTopics {
    public static final Topic<ModuleRootListener> PROJECT_ROOTS = ModuleRootListener.TOPIC;
    public static final Topic<ModuleListener> MODULES = ModuleListener.TOPIC;

    private ProjectTopics() {
    }
}
