// Stand-in for the IntelliJ Platform's MemberInplaceRenameHandler: the rename of a class member at the caret.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiNameIdentifierOwner;

public class MemberInplaceRenameHandler extends VariableInplaceRenameHandler {
    @Override
    protected boolean isAvailable(PsiElement element, Editor editor, PsiFile file) {
        return element instanceof PsiMember || element instanceof PsiNameIdentifierOwner;
    }
}
