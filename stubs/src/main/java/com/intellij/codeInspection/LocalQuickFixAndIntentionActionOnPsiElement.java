// Stand-in for the IntelliJ Platform's LocalQuickFixAndIntentionActionOnPsiElement: a fix that is also an intention.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class LocalQuickFixAndIntentionActionOnPsiElement extends LocalQuickFixOnPsiElement implements IntentionAction {
    protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
        super(element);
    }

    protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement startElement, PsiElement endElement) {
        super(startElement, endElement);
    }

    public abstract void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement);

    @Override
    public void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
        invoke(project, file, null, startElement, endElement);
    }

    @Override
    public void invoke(Project project, Editor editor, PsiFile file) {
        PsiElement start = getStartElement(), end = getEndElement();
        if (start != null && end != null) invoke(project, file, editor, start, end);
    }

    @Override
    public boolean isAvailable(Project project, Editor editor, PsiFile file) {
        PsiElement start = getStartElement(), end = getEndElement();
        return start != null && end != null && isAvailable(project, file, start, end);
    }

    @Override
    public IntentionPreviewInfo generatePreview(Project project, Editor editor, PsiFile file) {
        return IntentionPreviewInfo.EMPTY;
    }

    @Override
    public boolean startInWriteAction() {
        return true;
    }

    @Override
    public PsiElement getElementToMakeWritable(PsiFile currentFile) {
        return currentFile;
    }
}
