// Stand-in for the IntelliJ Platform's BatchFileChangeListener: told around a run of many file changes.
package com.intellij.ide.file;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BatchFileChangeListener {
    Topic<BatchFileChangeListener> TOPIC = new Topic<>(BatchFileChangeListener.class, Topic.BroadcastDirection.NONE);

    default void batchChangeStarted(@NotNull Project project, @Nullable String activityName) {
    }

    default void batchChangeCompleted(@NotNull Project project) {
    }
}
