// Stand-in for the IntelliJ Platform's ProjectAndLibrariesScope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectAndLibrariesScope extends GlobalSearchScope {
    public ProjectAndLibrariesScope(Project project) {
        super(project);
    }

    @Override
    public boolean contains(VirtualFile file) {
        // Accepts any file, unlike IntelliJ's project-and-libraries check.
        return file != null;
    }

    @Override
    public String getDisplayName() {
        return "Project and Libraries";
    }
}
