// Stand-in for the IntelliJ Platform's RunContentManager: the run tabs of a project.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.execution.ui.impl.RunContentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface RunContentManager {
    Topic<RunContentWithExecutorListener> TOPIC = new Topic<>("Run Content", RunContentWithExecutorListener.class);

    static @NotNull RunContentManager getInstance(@NotNull Project project) {
        return project.getService(RunContentManagerImpl.class);
    }

    void showRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor);

    @NotNull List<RunContentDescriptor> getAllDescriptors();

    @Nullable RunContentDescriptor getSelectedContent();

    boolean removeRunContent(@NotNull Executor executor, @NotNull RunContentDescriptor descriptor);
}
