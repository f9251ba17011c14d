// Stand-in for the IntelliJ Platform's ActionContext: where a mod-command action runs (project, file, caret, selection, element).
package com.intellij.modcommand;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public record ActionContext(Project project, PsiFile file, int offset, TextRange selection, PsiElement element) {
    /** The context of an element: its file, its start as the caret. */
    public static ActionContext from(PsiElement element) {
        int offset = element.getTextRange() == null ? 0 : element.getTextRange().getStartOffset();
        return new ActionContext(element.getProject(), element.getContainingFile(), offset, TextRange.from(offset, 0), element);
    }
}
