// Stand-in for the IntelliJ Platform's PsiRecordHeaderImpl: (components) of a record.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiRecordComponent;
import com.intellij.psi.PsiRecordHeader;
import com.intellij.psi.tree.IElementType;

public class PsiRecordHeaderImpl extends JavaCompositePsi implements PsiRecordHeader {
    public PsiRecordHeaderImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiRecordComponent[] getRecordComponents() {
        return childArray(PsiRecordComponent.class);
    }

    @Override
    public PsiClass getContainingClass() {
        return getParent() instanceof PsiClass ? (PsiClass) getParent() : null;
    }
}
