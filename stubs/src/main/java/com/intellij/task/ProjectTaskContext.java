// Stand-in for the IntelliJ Platform's ProjectTaskContext: the session a task run belongs to.
package com.intellij.task;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.Nullable;

public class ProjectTaskContext extends UserDataHolderBase {
    private final Object sessionId;

    public ProjectTaskContext() {
        this(null);
    }

    public ProjectTaskContext(@Nullable Object sessionId) {
        this.sessionId = sessionId;
    }

    public @Nullable Object getSessionId() {
        return sessionId;
    }
}
