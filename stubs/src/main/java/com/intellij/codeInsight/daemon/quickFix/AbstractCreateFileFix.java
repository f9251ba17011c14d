// Stand-in for the IntelliJ Platform's AbstractCreateFileFix: a fix that creates a missing file in the first target directory.
package com.intellij.codeInsight.daemon.quickFix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.function.Supplier;

public abstract class AbstractCreateFileFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected final String myNewFileName;
    protected final List<TargetDirectory> myDirectories;
    protected final String myKey;
    protected boolean myIsAvailable;
    protected long myIsAvailableTimeStamp;

    protected AbstractCreateFileFix(PsiElement element, NewFileLocation newFileLocation, String fixLocaleKey) {
        super(element);
        this.myNewFileName = newFileLocation.getNewFileName();
        this.myDirectories = newFileLocation.getDirectories();
        this.myKey = fixLocaleKey;
    }

    @Override
    public boolean isAvailable(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
        return myIsAvailable && !myDirectories.isEmpty();
    }

    @Override
    public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
        apply(project, () -> myDirectories.isEmpty() ? null : myDirectories.get(0).getDirectory(), editor);
    }

    protected abstract void apply(Project project, Supplier<? extends PsiDirectory> targetDirectory, Editor editor);
}
