// Stand-in for the IntelliJ Platform's ExternalSystemTaskId: identifies one run of an external-system task.
package com.intellij.openapi.externalSystem.model.task;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.AtomicLong;

public final class ExternalSystemTaskId {
    private static final AtomicLong COUNTER = new AtomicLong();

    private final ProjectSystemId projectSystemId;
    private final ExternalSystemTaskType type;
    private final String ideProjectId;
    private final long id = COUNTER.incrementAndGet();

    private ExternalSystemTaskId(ProjectSystemId projectSystemId, ExternalSystemTaskType type, String ideProjectId) {
        this.projectSystemId = projectSystemId;
        this.type = type;
        this.ideProjectId = ideProjectId;
    }

    public static @NotNull ExternalSystemTaskId create(@NotNull ProjectSystemId projectSystemId, @NotNull ExternalSystemTaskType type,
                                                       @NotNull Project project) {
        return new ExternalSystemTaskId(projectSystemId, type, getProjectId(project));
    }

    public static @NotNull String getProjectId(@NotNull Project project) {
        return project.isDisposed() ? project.getName() : project.getName() + ":" + project.getLocationHash();
    }

    public @NotNull ProjectSystemId getProjectSystemId() {
        return projectSystemId;
    }

    public @NotNull ExternalSystemTaskType getType() {
        return type;
    }

    public @NotNull String getIdeProjectId() {
        return ideProjectId;
    }

    public @Nullable Project findProject() {
        ProjectManager manager = ProjectManager.getInstanceIfCreated();
        if (manager == null) return null;
        for (Project project : manager.getOpenProjects()) {
            if (ideProjectId.equals(getProjectId(project))) return project;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExternalSystemTaskId && ((ExternalSystemTaskId) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return id + " [" + type + " " + projectSystemId + "]";
    }
}
