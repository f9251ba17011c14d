// Stand-in for the IntelliJ Platform's FileViewProvider: the PSI files (one per language) of one file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * An abstract class here; in the platform, FileViewProvider is an interface.
 */
public abstract class FileViewProvider extends UserDataHolderBase {
    private final PsiManager manager;
    private final VirtualFile virtualFile;

    protected FileViewProvider(PsiManager manager, VirtualFile virtualFile) {
        this.manager = manager;
        this.virtualFile = virtualFile;
    }

    public PsiManager getManager() {
        return manager;
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public abstract Language getBaseLanguage();

    public abstract Set<Language> getLanguages();

    public abstract PsiFile getPsi(Language target);

    public List<PsiFile> getAllFiles() {
        List<PsiFile> files = new ArrayList<>();
        for (Language language : getLanguages()) {
            PsiFile psi = getPsi(language);
            if (psi != null) files.add(psi);
        }
        return files;
    }

    public boolean isPhysical() {
        // Always true in this stub; the platform answers false for non-physical files, such as
        // ones made from text.
        return true;
    }

    public abstract CharSequence getContents();

    /** The document of the file, or null when it has none. */
    public com.intellij.openapi.editor.Document getDocument() {
        return virtualFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(virtualFile);
    }

    public boolean hasLanguage(Language language) {
        return getLanguages().contains(language);
    }

    public PsiElement findElementAt(int offset, Language language) {
        PsiFile psi = getPsi(language);
        return psi == null ? null : psi.findElementAt(offset);
    }
}
