// Stand-in for the IntelliJ Platform's GlobalSearchScopesCore: production, test and folder scopes.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

public class GlobalSearchScopesCore {
    /**
     * Test code is recognised by these path fragments; IntelliJ asks which source roots are marked
     * as tests.
     */
    private static boolean isTestPath(String path) {
        return path.contains("/src/test/") || path.contains("/src/testFixtures/") || path.contains("/src/integrationTest/");
    }

    /** The project's files outside test source folders. */
    public static GlobalSearchScope projectProductionScope(Project project) {
        GlobalSearchScope project1 = GlobalSearchScope.projectScope(project);
        return GlobalSearchScope.filtered(project, "Project Production Files", f -> project1.contains(f) && !isTestPath(f.getPath()));
    }

    /** The project's files in test source folders. */
    public static GlobalSearchScope projectTestScope(Project project) {
        GlobalSearchScope project1 = GlobalSearchScope.projectScope(project);
        return GlobalSearchScope.filtered(project, "Project Test Files", f -> project1.contains(f) && isTestPath(f.getPath()));
    }

    public static GlobalSearchScope directoryScope(PsiDirectory directory, boolean withSubdirectories) {
        return directoryScope(directory.getProject(), directory.getVirtualFile(), withSubdirectories);
    }

    public static GlobalSearchScope directoryScope(Project project, VirtualFile directory, boolean withSubdirectories) {
        String dir = directory.getPath();
        return GlobalSearchScope.filtered(project, "Directory " + directory.getName(), f -> {
            VirtualFile parent = f.getParent();
            return withSubdirectories ? (f.getPath() + "/").startsWith(dir + "/") : parent != null && parent.getPath().equals(dir);
        });
    }
}
