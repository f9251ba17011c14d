// Stand-in for the IntelliJ Platform's Java statement PSI (if, for, while, try, throw and the other statements).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiStatement;
import com.intellij.psi.tree.IElementType;

public class PsiStatementImpl extends JavaCompositePsi implements PsiStatement {
    public PsiStatementImpl(IElementType type) {
        super(type);
    }
}
