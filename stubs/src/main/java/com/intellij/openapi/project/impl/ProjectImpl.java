// Stand-in for the IntelliJ Platform's project: a folder on disk with its own services and message bus.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public class ProjectImpl extends ComponentManagerImpl implements Project {
    private final ApplicationImpl application;
    private final Path basePath;
    private final String name;
    private final boolean isDefault;
    private volatile boolean open;

    public ProjectImpl(@NotNull ApplicationImpl application, @Nullable Path basePath, boolean isDefault) {
        super(application);
        this.application = application;
        this.basePath = basePath == null ? null : basePath.toAbsolutePath().normalize();
        this.name = basePath == null || this.basePath.getFileName() == null ? "Default" : this.basePath.getFileName().toString();
        this.isDefault = isDefault;
        registerService("com.intellij.openapi.startup.StartupManager", "com.intellij.ide.startup.impl.StartupManagerImpl");
        registerService("com.intellij.openapi.wm.ToolWindowManager", "com.intellij.openapi.wm.impl.ToolWindowManagerImpl");
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    protected Service.Level getServiceLevel() {
        return Service.Level.PROJECT;
    }

    @Override
    protected @NotNull ClassLoader getServiceClassLoader() {
        return application.getClass().getClassLoader();
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @Nullable String getBasePath() {
        return basePath == null ? null : basePath.toString().replace('\\', '/');
    }

    @Override
    public @Nullable VirtualFile getBaseDir() {
        return basePath == null ? null : LocalFileSystem.getInstance().findFileByNioFile(basePath);
    }

    @Override
    public @Nullable String getProjectFilePath() {
        return basePath == null ? null : getBasePath() + "/" + DIRECTORY_STORE_FOLDER + "/misc.xml";
    }

    @Override
    public @Nullable VirtualFile getProjectFile() {
        return basePath == null ? null : LocalFileSystem.getInstance().findFileByNioFile(basePath.resolve(DIRECTORY_STORE_FOLDER).resolve("misc.xml"));
    }

    @Override
    public @Nullable VirtualFile getWorkspaceFile() {
        return basePath == null ? null : LocalFileSystem.getInstance().findFileByNioFile(basePath.resolve(DIRECTORY_STORE_FOLDER).resolve("workspace.xml"));
    }

    @Override
    public @NotNull String getLocationHash() {
        return name + Integer.toHexString(String.valueOf(basePath).hashCode());
    }

    @Override
    public boolean isOpen() {
        return open && !isDisposed();
    }

    @Override
    public boolean isInitialized() {
        return open && !isDisposed();
    }

    @Override
    public boolean isDefault() {
        return isDefault;
    }

    @Override
    protected @NotNull String getStateStoreKey() {
        return "PROJECT:" + basePath;
    }

    @Override
    public void save() {
        saveStates();
    }

    @Override
    public String toString() {
        return "Project(name=" + name + ", path=" + basePath + ")";
    }
}
