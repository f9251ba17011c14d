// Stand-in for the IntelliJ Platform's PsiDeclarationStatementImpl: local variables (or a local class).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDeclarationStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLocalVariable;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class PsiDeclarationStatementImpl extends PsiStatementImpl implements PsiDeclarationStatement {
    public PsiDeclarationStatementImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiElement[] getDeclaredElements() {
        List<PsiElement> result = new ArrayList<>(children(PsiLocalVariable.class));
        result.addAll(children(PsiClass.class));
        return result.toArray(PsiElement.EMPTY_ARRAY);
    }
}
