// Stand-in for the IntelliJ Platform's ProjectTaskManager: builds modules and files of a project.
package com.intellij.task;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.task.impl.ProjectTaskManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public abstract class ProjectTaskManager {
    public static @NotNull ProjectTaskManager getInstance(@NotNull Project project) {
        return project.getService(ProjectTaskManagerImpl.class);
    }

    public abstract @NotNull Promise<Result> run(@NotNull ProjectTaskContext context, @NotNull ProjectTask projectTask);

    public abstract @NotNull Promise<Result> buildAllModules();

    public abstract @NotNull Promise<Result> compile(VirtualFile @NotNull ... files);

    public abstract @NotNull ProjectTask createAllModulesBuildTask(boolean isIncrementalBuild, @NotNull Project project);

    public abstract @NotNull ProjectTask createModulesBuildTask(@NotNull Module module, boolean isIncrementalBuild,
                                                               boolean includeDependentModules, boolean includeRuntimeDependencies);

    public abstract @NotNull ProjectTask createModulesBuildTask(Module @NotNull [] modules, boolean isIncrementalBuild,
                                                               boolean includeDependentModules, boolean includeRuntimeDependencies);

    public interface Result {
        @NotNull ProjectTaskContext getContext();

        boolean isAborted();

        boolean hasErrors();
    }
}
