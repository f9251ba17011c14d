// Stand-in for the IntelliJ Platform's PsiFileFactoryImpl: parses text into a PSI file of a language, in memory.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.LightFileViewProvider;

public class PsiFileFactoryImpl extends PsiFileFactory {
    private final Project project;

    public PsiFileFactoryImpl(Project project) {
        this.project = project;
    }

    @Override
    public PsiFile createFileFromText(String name, Language language, CharSequence text) {
        return createFileFromText(name, language, text, true, true);
    }

    @Override
    public PsiFile createFileFromText(String name, Language language, CharSequence text,
                                      boolean eventSystemEnabled, boolean markAsCopy) {
        // eventSystemEnabled and markAsCopy are ignored here; the platform uses them to send PSI
        // events for the file and to mark it as a copy.
        LightFileViewProvider provider = new LightFileViewProvider(PsiManager.getInstance(project), name, language, text, false);
        return provider.getPsi(language);
    }

    @Override
    public PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text) {
        return createFileFromText(name, fileType, text, 0, true);
    }

    /** A language file type gives the language; other types give plain text. */
    @Override
    public PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text,
                                      long modificationStamp, boolean eventSystemEnabled) {
        Language language = fileType instanceof com.intellij.openapi.fileTypes.LanguageFileType
                ? ((com.intellij.openapi.fileTypes.LanguageFileType) fileType).getLanguage()
                : com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE;
        // modificationStamp is ignored here.
        return createFileFromText(name, language, text, eventSystemEnabled, true);
    }

    @Override
    public PsiFile createFileFromText(String name, String text) {
        return createFileFromText(name, com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFileName(name), text);
    }

    @Override
    public PsiFile createFileFromText(Language language, CharSequence text) {
        return createFileFromText("dummy", language, text);
    }
}
