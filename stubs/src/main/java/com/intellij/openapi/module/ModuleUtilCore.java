// Stand-in for the IntelliJ Platform's ModuleUtilCore: which module a file or PSI element belongs to.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleUtilCore {
    /** A module given to a PSI element that has no file in a module (a file made in memory for it). */
    public static final Key<Module> KEY_MODULE = new Key<>("Module");

    public static @Nullable Module findModuleForFile(@NotNull VirtualFile file, @NotNull Project project) {
        if (project.isDisposed()) return null;
        return ProjectFileIndex.getInstance(project).getModuleForFile(file);
    }

    public static @Nullable Module findModuleForFile(@Nullable PsiFile containingFile) {
        if (containingFile == null) return null;
        VirtualFile file = containingFile.getOriginalFile().getVirtualFile();
        return file == null ? containingFile.getUserData(KEY_MODULE) : findModuleForFile(file, containingFile.getProject());
    }

    public static @Nullable Module findModuleForPsiElement(@NotNull PsiElement element) {
        Module explicit = element.getUserData(KEY_MODULE);
        if (explicit != null) return explicit;
        if (element instanceof PsiFileSystemItem && !(element instanceof PsiFile)) {
            VirtualFile file = ((PsiFileSystemItem) element).getVirtualFile();
            return file == null ? null : findModuleForFile(file, element.getProject());
        }
        PsiFile containingFile = element instanceof PsiFile ? (PsiFile) element : element.getContainingFile();
        if (containingFile == null) return null;
        Module module = findModuleForFile(containingFile);
        if (module != null) return module;
        PsiDirectory directory = containingFile.getContainingDirectory();
        return directory == null ? null : findModuleForPsiElement(directory);
    }
}
