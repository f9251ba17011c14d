// Stand-in for the IntelliJ Platform's ExecutionManager: the topic on which runs are announced.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

public final class ExecutionManager {
    public static final Topic<ExecutionListener> EXECUTION_TOPIC = new Topic<>("configuration executed", ExecutionListener.class);

    private ExecutionManager() {
    }
}
