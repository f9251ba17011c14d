// Stand-in for the IntelliJ Platform's ProjectManager.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public abstract class ProjectManager {
    @Topic.AppLevel
    public static final Topic<ProjectManagerListener> TOPIC =
            new Topic<>("Project open and close events", ProjectManagerListener.class, Topic.BroadcastDirection.TO_CHILDREN);

    public static ProjectManager getInstance() {
        return ApplicationManager.getApplication().getService(ProjectManager.class);
    }

    public static ProjectManager getInstanceIfCreated() {
        return ApplicationManager.getApplication() == null ? null
                : ApplicationManager.getApplication().getServiceIfCreated(ProjectManager.class);
    }

    public abstract Project @NotNull [] getOpenProjects();

    public abstract @NotNull Project getDefaultProject();

    public abstract boolean closeAndDispose(@NotNull Project project);

    public abstract void addProjectManagerListener(@NotNull ProjectManagerListener listener, @NotNull Disposable parentDisposable);

    public abstract void addProjectManagerListener(@NotNull Project project, @NotNull ProjectManagerListener listener);
}
