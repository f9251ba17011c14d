// Stand-in for the IntelliJ Platform's PsiFileFactory: PSI files made from text, held in memory.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

public abstract class PsiFileFactory {
    public static PsiFileFactory getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, PsiFileFactory.class, com.intellij.psi.impl.PsiFileFactoryImpl::new);
    }

    public abstract PsiFile createFileFromText(String name, Language language, CharSequence text);

    public abstract PsiFile createFileFromText(String name, Language language, CharSequence text,
                                               boolean eventSystemEnabled, boolean markAsCopy);

    public abstract PsiFile createFileFromText(Language language, CharSequence text);

    public abstract PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text);

    public abstract PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text,
                                               long modificationStamp, boolean eventSystemEnabled);

    public abstract PsiFile createFileFromText(String name, String text);
}
