// Stand-in for the IntelliJ Platform's PsiManager: the project's PSI for files and folders on disk.
package com.intellij.psi;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.PsiModificationTracker;

public abstract class PsiManager extends UserDataHolderBase {
    public static PsiManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, PsiManager.class, com.intellij.psi.impl.PsiManagerImpl::new);
    }

    public abstract Project getProject();

    public abstract PsiFile findFile(VirtualFile file);

    public abstract FileViewProvider findViewProvider(VirtualFile file);

    public abstract PsiDirectory findDirectory(VirtualFile file);

    public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
        return element1 == element2 || element1 != null && element1.isEquivalentTo(element2);
    }

    /**
     * Here a file is in the project when its path starts with the project's base path; the
     * platform asks the project's file index instead.
     */
    public boolean isInProject(PsiElement element) {
        PsiFile file = element.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        String base = getProject().getBasePath();
        return virtualFile != null && base != null && virtualFile.getPath().startsWith(base);
    }

    public abstract void dropPsiCaches();

    public abstract PsiModificationTracker getModificationTracker();

    public abstract void addPsiTreeChangeListener(PsiTreeChangeListener listener);

    public abstract void addPsiTreeChangeListener(PsiTreeChangeListener listener, Disposable parentDisposable);

    public abstract void removePsiTreeChangeListener(PsiTreeChangeListener listener);
}
