// Stand-in for the IntelliJ Platform's GotoDeclarationAction: goes to the declaration of the reference at the caret.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

public class GotoDeclarationAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor == null || e.getProject() == null) return;
        PsiFile file = PsiDocumentManager.getInstance(e.getProject()).getPsiFile(editor.getDocument());
        if (file == null) return;
        PsiElement target = findTarget(file, editor.getCaretModel().getOffset());
        // If nothing resolves, this stub does nothing, while the platform action invoked on a
        // declaration shows its usages instead.
        if (target != null && target.getNavigationElement() instanceof Navigatable) {
            ((Navigatable) target.getNavigationElement()).navigate(true);
        }
    }

    /** What the first reference at the offset that resolves, from the innermost element out, resolves to. */
    public static PsiElement findTarget(PsiFile file, int offset) {
        for (PsiElement e = file.findElementAt(offset); e != null; e = e.getParent()) {
            int start = e.getTextRange().getStartOffset();
            for (PsiReference reference : e.getReferences()) {
                if (!reference.getRangeInElement().shiftRight(start).containsOffset(offset)) continue;
                PsiElement target = reference.resolve();
                if (target != null) return target;
            }
            if (e == file) break;
        }
        return null;
    }
}
