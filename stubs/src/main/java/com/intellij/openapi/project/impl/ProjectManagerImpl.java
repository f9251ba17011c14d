// Stand-in for the IntelliJ Platform's project manager: opens folders as projects and tells listeners of opening
// and closing.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBusConnection;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ProjectManagerImpl extends ProjectManager {
    private final List<Project> openProjects = new CopyOnWriteArrayList<>();
    private final ApplicationImpl application;
    private ProjectImpl defaultProject;

    public ProjectManagerImpl() {
        this.application = (ApplicationImpl) ApplicationManager.getApplication();
    }

    /**
     * Opens a folder as a project: the host calls {@code beforeOpen} (to register the project's services and
     * extensions), then the project counts as open and listeners hear of it.
     */
    public @NotNull ProjectImpl openProject(@NotNull Path folder, @NotNull Consumer<ProjectImpl> beforeOpen) {
        ProjectImpl project = new ProjectImpl(application, folder, false);
        Disposer.register(application, project);
        beforeOpen.accept(project);
        // as the IDE imports a Gradle build on opening it: modules, then the project data to the data services
        if (org.jetbrains.plugins.gradle.service.project.GradleProjectResolver.isGradleBuild(folder.toFile())) {
            com.intellij.openapi.externalSystem.util.ExternalSystemUtil.refreshProjects(
                    new com.intellij.openapi.externalSystem.importing.ImportSpecBuilder(project, org.jetbrains.plugins.gradle.util.GradleConstants.SYSTEM_ID)
                            .use(com.intellij.openapi.externalSystem.service.execution.ProgressExecutionMode.NO_PROGRESS_SYNC));
        }
        project.setOpen(true);
        openProjects.add(project);
        application.getMessageBus().syncPublisher(TOPIC).projectOpened(project);
        return project;
    }

    @Override
    public Project @NotNull [] getOpenProjects() {
        return openProjects.toArray(new Project[0]);
    }

    @Override
    public synchronized @NotNull Project getDefaultProject() {
        if (defaultProject == null) {
            defaultProject = new ProjectImpl(application, null, true);
            Disposer.register(application, defaultProject);
        }
        return defaultProject;
    }

    @Override
    public boolean closeAndDispose(@NotNull Project project) {
        // Closing here goes ahead at once with no veto, unlike the IntelliJ Platform, which first
        // asks its close handlers and listeners whether the project may close.
        if (!openProjects.contains(project)) {
            return false;
        }
        ProjectManagerListener publisher = application.getMessageBus().syncPublisher(TOPIC);
        publisher.projectClosingBeforeSave(project);
        project.save();
        publisher.projectClosing(project);
        openProjects.remove(project);
        ((ProjectImpl) project).setOpen(false);
        publisher.projectClosed(project);
        Disposer.dispose(project);
        return true;
    }

    @Override
    public void addProjectManagerListener(@NotNull ProjectManagerListener listener, @NotNull Disposable parentDisposable) {
        application.getMessageBus().connect(parentDisposable).subscribe(TOPIC, listener);
    }

    @Override
    public void addProjectManagerListener(@NotNull Project project, @NotNull ProjectManagerListener listener) {
        MessageBusConnection connection = application.getMessageBus().connect(project);
        connection.subscribe(TOPIC, new ProjectManagerListener() {
            @Override
            public void projectClosing(@NotNull Project closing) {
                if (closing == project) listener.projectClosing(closing);
            }

            @Override
            public void projectClosed(@NotNull Project closed) {
                if (closed == project) listener.projectClosed(closed);
            }

            @Override
            public void projectClosingBeforeSave(@NotNull Project closing) {
                if (closing == project) listener.projectClosingBeforeSave(closing);
            }
        });
    }
}
