// Stand-in for the IntelliJ Platform's PsiElementBaseIntentionAction: an intention on the element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class PsiElementBaseIntentionAction extends BaseIntentionAction {
    public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

    public abstract void invoke(Project project, Editor editor, PsiElement element);

    private static PsiElement elementAtCaret(Editor editor, PsiFile file) {
        int offset = editor.getCaretModel().getOffset();
        PsiElement element = file.findElementAt(offset);
        return element == null && offset > 0 ? file.findElementAt(offset - 1) : element;
    }

    @Override
    public boolean isAvailable(Project project, Editor editor, PsiFile file) {
        if (editor == null || file == null) return false;
        PsiElement element = elementAtCaret(editor, file);
        return element != null && isAvailable(project, editor, element);
    }

    @Override
    public void invoke(Project project, Editor editor, PsiFile file) {
        PsiElement element = elementAtCaret(editor, file);
        if (element != null) invoke(project, editor, element);
    }
}
