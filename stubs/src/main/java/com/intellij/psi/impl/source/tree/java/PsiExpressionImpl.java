// Stand-in for the IntelliJ Platform's Java expression PSI (parenthesized, assignment, conditional and other expressions).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.tree.IElementType;

public class PsiExpressionImpl extends JavaCompositePsi implements PsiExpression {
    public PsiExpressionImpl(IElementType type) {
        super(type);
    }

    /** The type of a parenthesized expression is its content's, of {@code this} its class's; other kinds have none here. */
    @Override
    public PsiType getType() {
        if (getText().startsWith("(")) {
            PsiExpression inner = child(PsiExpression.class);
            return inner == null ? null : inner.getType();
        }
        if (getText().equals("this")) {
            com.intellij.psi.PsiClass aClass = com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, com.intellij.psi.PsiClass.class);
            return aClass == null ? null : new com.intellij.psi.impl.source.PsiImmediateClassType(aClass, com.intellij.psi.PsiSubstitutor.EMPTY);
        }
        return null;
    }

    @Override
    public String toString() {
        return "PsiExpression:" + getText();
    }
}
