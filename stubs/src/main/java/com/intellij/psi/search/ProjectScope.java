// Stand-in for the IntelliJ Platform's ProjectScope: the project's files, and its libraries (none are read here).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class ProjectScope {
    public static GlobalSearchScope getProjectScope(Project project) {
        return GlobalSearchScope.projectScope(project);
    }

    public static GlobalSearchScope getAllScope(Project project) {
        return GlobalSearchScope.allScope(project);
    }

    /** Library files: everything outside the project folder. */
    public static GlobalSearchScope getLibrariesScope(Project project) {
        // IntelliJ's version holds only library roots, not every outside file.
        return GlobalSearchScope.notScope(GlobalSearchScope.projectScope(project));
    }

    public static GlobalSearchScope getContentScope(Project project) {
        return GlobalSearchScope.projectScope(project);
    }
}
