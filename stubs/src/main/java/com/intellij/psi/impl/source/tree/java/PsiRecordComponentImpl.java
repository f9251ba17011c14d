// Stand-in for the IntelliJ Platform's PsiRecordComponentImpl: a component of a record header.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiRecordComponent;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

public class PsiRecordComponentImpl extends JavaVariableImpl implements PsiRecordComponent {
    public PsiRecordComponentImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiClass getContainingClass() {
        return PsiTreeUtil.getParentOfType(this, PsiClass.class);
    }
}
