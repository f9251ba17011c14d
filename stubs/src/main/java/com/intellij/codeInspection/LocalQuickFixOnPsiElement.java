// Stand-in for the IntelliJ Platform's LocalQuickFixOnPsiElement: a fix bound to a range of elements.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
    protected final SmartPsiElementPointer<PsiElement> myStartElement;
    protected final SmartPsiElementPointer<PsiElement> myEndElement;

    protected LocalQuickFixOnPsiElement(PsiElement element) {
        this(element, element);
    }

    protected LocalQuickFixOnPsiElement(PsiElement startElement, PsiElement endElement) {
        myStartElement = startElement == null ? null : SmartPointerManager.createPointer(startElement);
        myEndElement = endElement == null ? null : SmartPointerManager.createPointer(endElement);
    }

    public PsiElement getStartElement() {
        return myStartElement == null ? null : myStartElement.getElement();
    }

    public PsiElement getEndElement() {
        return myEndElement == null ? null : myEndElement.getElement();
    }

    public abstract String getText();

    @Override
    public String getName() {
        return getText();
    }

    public boolean isAvailable(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
        return true;
    }

    public abstract void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement);

    @Override
    public void applyFix(Project project, ProblemDescriptor descriptor) {
        PsiElement start = getStartElement(), end = getEndElement();
        if (start == null || end == null) return;
        invoke(project, start.getContainingFile(), start, end);
    }
}
