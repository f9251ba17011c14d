// Stand-in for the IntelliJ Platform's MultiplePsiFilesPerDocumentFileViewProvider: one file with a PSI tree per language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MultiplePsiFilesPerDocumentFileViewProvider extends SingleRootFileViewProvider {
    private final Map<Language, PsiFile> roots = new ConcurrentHashMap<>();
    private final boolean eventSystemEnabled;

    protected MultiplePsiFilesPerDocumentFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled) {
        super(manager, virtualFile, Language.ANY);
        this.eventSystemEnabled = eventSystemEnabled;
    }

    @Override
    public abstract Language getBaseLanguage();

    @Override
    public abstract java.util.Set<Language> getLanguages();

    protected abstract MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile fileCopy);

    public boolean isEventSystemEnabled() {
        return eventSystemEnabled;
    }

    @Override
    public PsiFile getPsi(Language target) {
        if (!getLanguages().contains(target)) return null;
        return roots.computeIfAbsent(target, this::createFile);
    }

    @Override
    public boolean isPhysical() {
        return eventSystemEnabled;
    }
}
