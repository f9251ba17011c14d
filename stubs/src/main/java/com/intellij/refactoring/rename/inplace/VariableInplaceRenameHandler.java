// Stand-in for the IntelliJ Platform's VariableInplaceRenameHandler: renames the named element at the caret (the stand-in asks
// for the name in the rename dialog instead of editing it in place).
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;

public class VariableInplaceRenameHandler implements RenameHandler {
    @Override
    public boolean isAvailableOnDataContext(DataContext dataContext) {
        Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
        PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
        return editor != null && file != null && isAvailable(elementAt(editor, file), editor, file);
    }

    protected boolean isAvailable(PsiElement element, Editor editor, PsiFile file) {
        return element instanceof PsiNameIdentifierOwner;
    }

    private static PsiElement elementAt(Editor editor, PsiFile file) {
        PsiElement leaf = file.findElementAt(editor.getCaretModel().getOffset());
        return PsiTreeUtil.getParentOfType(leaf, PsiNameIdentifierOwner.class, false);
    }

    @Override
    public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
        if (editor == null || file == null) return;
        PsiElement element = elementAt(editor, file);
        if (element != null) PsiElementRenameHandler.invoke(element, project, file, editor);
    }

    @Override
    public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
        if (elements.length == 1) PsiElementRenameHandler.invoke(elements[0], project, elements[0], null);
    }
}
