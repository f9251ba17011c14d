// Stand-in for the IntelliJ Platform's LibraryUtil: the library that holds a class.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.impl.compiled.ClsClassImpl;
import com.intellij.psi.search.ProjectScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LibraryUtil {
    private LibraryUtil() {
    }

    /** The project library with the class among its class roots (a jar that holds it). */
    public static @Nullable Library findLibraryByClass(@NotNull String fqn, @Nullable Project project) {
        if (project == null) return null;
        PsiClass found = JavaPsiFacade.getInstance(project).findClass(fqn, ProjectScope.getLibrariesScope(project));
        VirtualFile jar = found instanceof ClsClassImpl ? ((ClsClassImpl) found).getLibraryRoot() : null;
        if (jar == null) return null;
        for (Library library : LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraries()) {
            for (VirtualFile root : library.getFiles(OrderRootType.CLASSES)) {
                if (root.equals(jar)) return library;
            }
        }
        return null;
    }
}
