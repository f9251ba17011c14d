// Stand-in for the IntelliJ Platform's WizardContext: what a new project or module wizard collects.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public class WizardContext extends UserDataHolderBase {
    private final Project project;
    private final Disposable disposable;
    private String projectFileDirectory;
    private String projectName;
    private Sdk projectJdk;

    public WizardContext(@Nullable Project project, @Nullable Disposable parentDisposable) {
        this.project = project;
        this.disposable = parentDisposable;
        if (project != null) {
            projectFileDirectory = project.getBasePath();
            projectName = project.getName();
        }
    }

    public @Nullable Project getProject() {
        return project;
    }

    public @Nullable Disposable getDisposable() {
        return disposable;
    }

    /** A new project is made where the wizard has no project to add a module to. */
    public boolean isCreatingNewProject() {
        return project == null;
    }

    public @NotNull String getProjectFileDirectory() {
        // With no folder set this falls back to the user's home folder, where the platform
        // suggests one under its default projects folder.
        return projectFileDirectory != null ? projectFileDirectory : System.getProperty("user.home");
    }

    public void setProjectFileDirectory(@Nullable String directory) {
        projectFileDirectory = directory;
    }

    public void setProjectFileDirectory(@NotNull Path directory, boolean synchronizeName) {
        projectFileDirectory = directory.toString().replace('\\', '/');
        if (synchronizeName && directory.getFileName() != null) projectName = directory.getFileName().toString();
    }

    public @Nullable String getProjectName() {
        return projectName;
    }

    public void setProjectName(@Nullable String projectName) {
        this.projectName = projectName;
    }

    public @Nullable Sdk getProjectJdk() {
        return projectJdk;
    }

    public void setProjectJdk(@Nullable Sdk projectJdk) {
        this.projectJdk = projectJdk;
    }
}
