/*
 * Base for virtual file listeners that react only to files in one project. Each callback first
 * checks that the project is initialized and not disposed and that the file lies in the project
 * scope captured at construction. It then hands the event to a protected hook, with renames and
 * moves both going to filePathChanged. Every hook does nothing by default, so subclasses override
 * only the events they need.
 */
package com.telsaria.ampjpb.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

public abstract class ProjectVirtualFileListener implements VirtualFileListener {
    protected final GlobalSearchScope globalSearchScope;
    protected final Project project;

    public ProjectVirtualFileListener(Project project) {
        this.project = project;
        this.globalSearchScope = GlobalSearchScope.projectScope(project);
    }

    @Override
    public void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
        // Only a name change counts as a path change; other property changes are ignored.
        if (VirtualFile.PROP_NAME.equals(event.getPropertyName())
                && isProjectFile(event.getFile()))
            filePathChanged(event.getFile());
    }

    @Override
    public void fileMoved(@NotNull VirtualFileMoveEvent event) {
        // The file is tested at its new location, so a file moved out of the project does not
        // reach filePathChanged.
        if (isProjectFile(event.getFile()))
            filePathChanged(event.getFile());
    }

    /**
     * Invoked when content of the file in {@link #project} is changed.
     *
     * @param event an event
     */
    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
        if (isProjectFile(event.getFile()))
            prjContentsChanged(event);
    }

    /**
     * Invoked when a new file is created in {@link #project}.
     *
     * @param event an event
     */
    @Override
    public void fileCreated(@NotNull VirtualFileEvent event) {
        if (isProjectFile(event.getFile()))
            prjFileCreated(event);
    }

    /**
     * Invoked when a file is deleted in {@link #project}.
     *
     * @param event an event
     */
    @Override
    public void fileDeleted(@NotNull VirtualFileEvent event) {
        if (isProjectFile(event.getFile()))
            prjFileDeleted(event);
    }

    @Override
    public void fileCopied(@NotNull VirtualFileCopyEvent event) {
        if (isProjectFile(event.getFile()))
            prjFileCopied(event);
    }

    protected boolean isProjectFile(VirtualFile targetFile) {
        // The lifecycle checks come first, so the scope is not queried for a project that is not
        // yet set up or already disposed.
        return project.isInitialized()
                && !project.isDisposed()
                && globalSearchScope.accept(targetFile);
    }

    protected void prjFileDeleted(VirtualFileEvent event) {
    }

    protected void prjFileCopied(VirtualFileCopyEvent event) {
    }

    protected void prjFileCreated(VirtualFileEvent event) {
    }

    protected void prjContentsChanged(VirtualFileEvent event) {
    }

    public void filePathChanged(VirtualFile newVirtualFile) {

    }
}
