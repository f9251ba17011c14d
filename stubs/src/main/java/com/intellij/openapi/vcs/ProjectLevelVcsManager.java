// Stand-in for the IntelliJ Platform's ProjectLevelVcsManager: a file's version control root is the nearest folder
// above it (in the project) that holds a Git, Mercurial or Subversion folder.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectLevelVcsManager {
    private static final String[] MARKERS = {".git", ".hg", ".svn"};
    private final Project project;

    public ProjectLevelVcsManager(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull ProjectLevelVcsManager getInstance(@NotNull Project project) {
        return project.getService(ProjectLevelVcsManager.class);
    }

    /**
     * Roots here come from .git, .hg or .svn folders found on disk while walking up, unlike the
     * IntelliJ Platform, which uses the project's configured version control mappings.
     */
    public @Nullable VcsRoot getVcsRootObjectFor(@Nullable VirtualFile file) {
        for (VirtualFile current = file; current != null; current = current.getParent()) {
            if (current.isDirectory()) {
                for (String marker : MARKERS) {
                    if (current.findChild(marker) != null) return new VcsRoot(current);
                }
            }
            if (!ProjectFileIndex.getInstance(project).isInContent(current)) return null;
        }
        return null;
    }

    public @Nullable VirtualFile getVcsRootFor(@Nullable VirtualFile file) {
        VcsRoot root = getVcsRootObjectFor(file);
        return root == null ? null : root.getPath();
    }
}
