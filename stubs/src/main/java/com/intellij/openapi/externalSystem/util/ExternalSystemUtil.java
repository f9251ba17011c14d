// Stand-in for the IntelliJ Platform's ExternalSystemUtil: runs build-tool tasks as real processes, re-imports Gradle projects.
package com.intellij.openapi.externalSystem.util;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.externalSystem.importing.ImportSpec;
import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType;
import com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode;
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.service.project.ExternalProjectRefreshCallback;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.externalSystem.task.TaskCallback;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.service.project.GradleProjectResolver;
import org.jetbrains.plugins.gradle.util.GradleConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ExternalSystemUtil {
    private ExternalSystemUtil() {
    }

    public static void invokeLater(@NotNull Project project, @NotNull Runnable task) {
        invokeLater(project, ModalityState.defaultModalityState(), task);
    }

    public static void invokeLater(@NotNull Project project, @NotNull ModalityState state, @NotNull Runnable task) {
        ApplicationManager.getApplication().invokeLater(() -> {
            if (!project.isDisposed()) task.run();
        }, state);
    }

    public static void refreshProjects(@NotNull ImportSpecBuilder specBuilder) {
        refreshProjects(specBuilder.build());
    }

    /**
     * Re-imports the project's Gradle build: the data is read from its build scripts (in the background unless a
     * synchronous mode is asked for), the task listeners hear of it, then the spec's callback gets the data or, without
     * one, the data is imported. Other build systems' imports are not available here: the callback hears that it failed.
     */
    public static void refreshProjects(@NotNull ImportSpec spec) {
        Project project = spec.getProject();
        ExternalSystemTaskId id = ExternalSystemTaskId.create(spec.getExternalSystemId(), ExternalSystemTaskType.RESOLVE_PROJECT, project);
        List<ExternalSystemTaskNotificationListener> listeners = ExternalSystemProgressNotificationManager.getInstance().getListeners();
        String basePath = project.getBasePath();
        for (ExternalSystemTaskNotificationListener listener : listeners) listener.onStart(id, basePath);
        ExternalProjectRefreshCallback callback = spec.getCallback();
        if (!GradleConstants.SYSTEM_ID.equals(spec.getExternalSystemId())) {
            failed(id, callback, spec.getExternalSystemId().getReadableName() + " project import is not available");
            return;
        }
        Runnable resolve = () -> {
            // Only the project's base directory is read, so other linked Gradle projects are not
            // refreshed, unlike the IntelliJ Platform, which refreshes every linked project of the
            // build system.
            DataNode<ProjectData> data = basePath == null || project.isDisposed() ? null
                    : GradleProjectResolver.resolveProjectInfo(new File(basePath), true);
            if (data == null) {
                failed(id, callback, "No Gradle build in " + basePath);
                return;
            }
            for (ExternalSystemTaskNotificationListener listener : listeners) {
                listener.onSuccess(id);
                listener.onEnd(id);
            }
            if (project.isDisposed()) return;
            if (callback != null) callback.onSuccess(data);
            else ProjectDataManager.getInstance().importData(data, project);
        };
        ProgressExecutionMode mode = spec.getProgressExecutionMode();
        // MODAL_SYNC runs on the calling thread with no progress dialog, unlike the IntelliJ
        // Platform, which shows a modal progress for it; every asynchronous mode goes to a pooled
        // thread alike.
        if (mode == ProgressExecutionMode.MODAL_SYNC || mode == ProgressExecutionMode.NO_PROGRESS_SYNC) resolve.run();
        else ApplicationManager.getApplication().executeOnPooledThread(resolve);
    }

    private static void failed(ExternalSystemTaskId id, @Nullable ExternalProjectRefreshCallback callback, String message) {
        for (ExternalSystemTaskNotificationListener listener : ExternalSystemProgressNotificationManager.getInstance().getListeners()) {
            listener.onFailure(id, new IllegalStateException(message));
            listener.onEnd(id);
        }
        if (callback != null) callback.onFailure(message, null);
    }

    public static void runTask(@NotNull ExternalSystemTaskExecutionSettings settings, @NotNull String executorId,
                               @NotNull Project project, @NotNull ProjectSystemId externalSystemId) {
        runTask(settings, executorId, project, externalSystemId, null, ProgressExecutionMode.IN_BACKGROUND_ASYNC);
    }

    /**
     * The executorId is not used here, whereas the IntelliJ Platform uses it to pick how the task
     * is run.
     */
    public static void runTask(@NotNull ExternalSystemTaskExecutionSettings settings, @NotNull String executorId,
                               @NotNull Project project, @NotNull ProjectSystemId externalSystemId,
                               @Nullable TaskCallback callback, @NotNull ProgressExecutionMode progressExecutionMode) {
        ExternalSystemTaskId id = ExternalSystemTaskId.create(externalSystemId, ExternalSystemTaskType.EXECUTE_TASK, project);
        ExternalSystemProgressNotificationManager notifications = ExternalSystemProgressNotificationManager.getInstance();
        String dir = settings.getExternalProjectPath();
        for (ExternalSystemTaskNotificationListener listener : notifications.getListeners()) listener.onStart(id, dir);
        try {
            // The task runs as an operating-system process of the build tool's command line, where
            // any build system but Maven counts as Gradle, whereas the IntelliJ Platform runs
            // tasks through the build system's own integration.
            OSProcessHandler handler = new OSProcessHandler(commandLine(settings, externalSystemId));
            handler.addProcessListener(new ProcessListener() {
                @Override
                public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                    notifications.onTaskOutput(id, event.getText(), outputType != ProcessOutputType.STDERR);
                }

                @Override
                public void processTerminated(@NotNull ProcessEvent event) {
                    boolean success = event.getExitCode() == 0;
                    for (ExternalSystemTaskNotificationListener listener : notifications.getListeners()) {
                        if (success) listener.onSuccess(id);
                        else listener.onFailure(id, new ExecutionException("exit code " + event.getExitCode()));
                        listener.onEnd(id);
                    }
                    if (callback != null) {
                        if (success) callback.onSuccess();
                        else callback.onFailure();
                    }
                }
            });
            handler.startNotify();
            if (progressExecutionMode == ProgressExecutionMode.MODAL_SYNC || progressExecutionMode == ProgressExecutionMode.NO_PROGRESS_SYNC) {
                handler.waitFor();
            }
        } catch (ExecutionException e) {
            for (ExternalSystemTaskNotificationListener listener : notifications.getListeners()) {
                listener.onFailure(id, e);
                listener.onEnd(id);
            }
            if (callback != null) callback.onFailure();
        }
    }

    /** The build tool's wrapper in the project or a folder above it, else the tool on the PATH, with the tasks. */
    public static @NotNull GeneralCommandLine commandLine(@NotNull ExternalSystemTaskExecutionSettings settings, @NotNull ProjectSystemId systemId) {
        boolean windows = File.separatorChar == '\\';
        boolean gradle = !"Maven".equalsIgnoreCase(systemId.getId());
        String wrapper = (gradle ? "gradlew" : "mvnw") + (windows ? ".bat" : "");
        String exe = gradle ? "gradle" : "mvn";
        String path = settings.getExternalProjectPath();
        for (File dir = path == null ? null : new File(path); dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, wrapper);
            if (candidate.isFile()) {
                exe = candidate.getPath();
                break;
            }
        }
        List<String> args = new ArrayList<>();
        args.add(exe);
        String script = settings.getScriptParameters();
        if (script != null) {
            for (String token : script.trim().split("\\s+")) if (!token.isEmpty()) args.add(token);
        }
        args.addAll(settings.getTaskNames());
        GeneralCommandLine commandLine = new GeneralCommandLine(args).withWorkDirectory(path).withEnvironment(settings.getEnv());
        String vmOptions = settings.getVmOptions();
        if (vmOptions != null && !vmOptions.isBlank()) commandLine.withEnvironment(gradle ? "GRADLE_OPTS" : "MAVEN_OPTS", vmOptions);
        return commandLine;
    }
}
