// Stand-in for the IntelliJ Platform's CompilerTopics.
package com.intellij.openapi.compiler;

import com.intellij.util.messages.Topic;

public final class CompilerTopics {
    @Topic.ProjectLevel
    public static final Topic<CompilationStatusListener> COMPILATION_STATUS =
            new Topic<>("compilation status", CompilationStatusListener.class);

    private CompilerTopics() {
    }
}
