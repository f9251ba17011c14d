// Stand-in for the IntelliJ Platform's PsiDirectoryFactory: package names and whether a directory is a Java package.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiNameHelper;

public class PsiDirectoryFactory {
    private final Project project;

    public PsiDirectoryFactory(Project project) {
        this.project = project;
    }

    /**
     * Each call builds a new factory here, while the platform returns one shared service per
     * project.
     */
    public static PsiDirectoryFactory getInstance(Project project) {
        return new PsiDirectoryFactory(project);
    }

    public boolean isValidPackageName(String name) {
        return name != null && (name.isEmpty() || PsiNameHelper.getInstance(project).isQualifiedName(name));
    }

    public boolean isPackage(PsiDirectory directory) {
        return JavaDirectoryService.getInstance().getPackage(directory) != null;
    }
}
