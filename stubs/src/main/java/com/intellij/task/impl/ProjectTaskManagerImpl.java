// Stand-in for the IntelliJ Platform's ProjectTaskManagerImpl: builds modules by running each module's build tool.
package com.intellij.task.impl;

import com.intellij.build.BuildViewManager;
import com.intellij.build.events.FinishBuildEvent;
import com.intellij.build.events.StartBuildEvent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.task.TaskCallback;
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.task.ProjectTask;
import com.intellij.task.ProjectTaskContext;
import com.intellij.task.ProjectTaskManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Service(Service.Level.PROJECT)
public final class ProjectTaskManagerImpl extends ProjectTaskManager {
    private final Project project;

    public ProjectTaskManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    /** Builds the given modules: each module's build tool compiles it. */
    private record ModulesBuildTask(List<Module> modules, boolean incremental) implements ProjectTask {
        @Override
        public @NotNull String getPresentableName() {
            return "Build " + modules.size() + " module(s)";
        }
    }

    @Override
    public @NotNull ProjectTask createAllModulesBuildTask(boolean isIncrementalBuild, @NotNull Project project) {
        return new ModulesBuildTask(List.of(ModuleManager.getInstance(project).getModules()), isIncrementalBuild);
    }

    @Override
    public @NotNull ProjectTask createModulesBuildTask(@NotNull Module module, boolean isIncrementalBuild,
                                                      boolean includeDependentModules, boolean includeRuntimeDependencies) {
        // Ignores both include flags, so dependent modules and runtime dependencies are never
        // added, unlike the platform, which builds them when asked.
        return new ModulesBuildTask(List.of(module), isIncrementalBuild);
    }

    @Override
    public @NotNull ProjectTask createModulesBuildTask(Module @NotNull [] modules, boolean isIncrementalBuild,
                                                      boolean includeDependentModules, boolean includeRuntimeDependencies) {
        return new ModulesBuildTask(List.of(modules), isIncrementalBuild);
    }

    public @NotNull ProjectTask createModulesFilesTask(VirtualFile @NotNull [] files) {
        Set<Module> modules = new LinkedHashSet<>();
        for (VirtualFile file : files) {
            Module module = ProjectFileIndex.getInstance(project).getModuleForFile(file);
            if (module != null) modules.add(module);
        }
        return new ModulesBuildTask(new ArrayList<>(modules), true);
    }

    @Override
    public @NotNull Promise<Result> buildAllModules() {
        return run(new ProjectTaskContext(), createAllModulesBuildTask(true, project));
    }

    @Override
    public @NotNull Promise<Result> compile(VirtualFile @NotNull ... files) {
        // Builds the whole linked projects of the files' modules, whereas the platform compiles
        // only the given files.
        return run(new ProjectTaskContext(), createModulesFilesTask(files));
    }

    @Override
    public @NotNull Promise<Result> run(@NotNull ProjectTaskContext context, @NotNull ProjectTask projectTask) {
        AsyncPromise<Result> promise = new AsyncPromise<>();
        List<String[]> builds = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        // Only tasks made by this class yield builds; any other ProjectTask, an
        // ExecuteRunConfigurationTask among them, resolves at once without errors instead of going
        // to the platform's task runners.
        if (projectTask instanceof ModulesBuildTask task) {
            for (Module module : task.modules()) {
                ExternalSystemModulePropertyManager link = ExternalSystemModulePropertyManager.getInstance(module);
                String system = link.getExternalSystemId();
                String root = link.getRootProjectPath();
                // Modules with no external-system link are skipped, and if none is linked the
                // promise resolves without errors, whereas the platform compiles such modules with
                // its own builder.
                if (system != null && root != null && seen.add(system + "@" + root)) builds.add(new String[]{system, root});
            }
        }
        Object buildId = context.getSessionId() != null ? context.getSessionId() : new Object();
        BuildViewManager view = project.getService(BuildViewManager.class);
        if (builds.isEmpty()) {
            promise.setResult(result(context, false));
            return promise;
        }
        view.onEvent(buildId, new Started(buildId, "Build started"));
        com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus()
                .syncPublisher(com.intellij.compiler.server.BuildManagerListener.TOPIC).buildStarted(project, java.util.UUID.randomUUID(), false);
        AtomicInteger remaining = new AtomicInteger(builds.size());
        AtomicBoolean errors = new AtomicBoolean();
        for (String[] build : builds) {
            boolean gradle = "GRADLE".equals(build[0]);
            ExternalSystemTaskExecutionSettings settings = new ExternalSystemTaskExecutionSettings();
            settings.setExternalProjectPath(build[1]);
            settings.setExternalSystemIdString(build[0]);
            settings.setTaskNames(List.of(gradle ? "classes" : "compile"));
            ExternalSystemUtil.runTask(settings, "Run", project, new ProjectSystemId(build[0]), new TaskCallback() {
                @Override
                public void onSuccess() {
                    done();
                }

                @Override
                public void onFailure() {
                    errors.set(true);
                    done();
                }

                private void done() {
                    if (remaining.decrementAndGet() > 0) return;
                    view.onEvent(buildId, new Finished(buildId, errors.get() ? "Build failed" : "Build finished"));
                    promise.setResult(result(context, errors.get()));
                }
            }, ProgressExecutionMode.IN_BACKGROUND_ASYNC);
        }
        return promise;
    }

    private static Result result(ProjectTaskContext context, boolean hasErrors) {
        return new Result() {
            @Override
            public @NotNull ProjectTaskContext getContext() {
                return context;
            }

            @Override
            public boolean isAborted() {
                // Always false, even where the platform reports a cancelled build as aborted.
                return false;
            }

            @Override
            public boolean hasErrors() {
                return hasErrors;
            }
        };
    }

    private interface Event extends com.intellij.build.events.BuildEvent {
        @Override
        default @Nullable Object getParentId() {
            return null;
        }

        @Override
        default long getEventTime() {
            return System.currentTimeMillis();
        }

        @Override
        default @Nullable String getDescription() {
            return null;
        }
    }

    private record Started(@NotNull Object getId, @NotNull String getMessage) implements Event, StartBuildEvent {
    }

    private record Finished(@NotNull Object getId, @NotNull String getMessage) implements Event, FinishBuildEvent {
    }
}
