// Stand-in for the IntelliJ Platform's PsiLocalVariableImpl.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiLocalVariable;
import com.intellij.psi.tree.IElementType;

public class PsiLocalVariableImpl extends JavaVariableImpl implements PsiLocalVariable {
    public PsiLocalVariableImpl(IElementType type) {
        super(type);
    }
}
