// Stand-in for the IntelliJ Platform's PsiClassObjectAccessExpressionImpl: X.class, typed Class<X>.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.impl.source.PsiImmediateClassType;
import com.intellij.psi.tree.IElementType;

public class PsiClassObjectAccessExpressionImpl extends JavaCompositePsi implements PsiClassObjectAccessExpression {
    public PsiClassObjectAccessExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiTypeElement getOperand() {
        return child(PsiTypeElement.class);
    }

    @Override
    public PsiType getType() {
        PsiTypeElement operand = getOperand();
        PsiType type = operand == null ? null : operand.getType();
        if (type instanceof PsiPrimitiveType && ((PsiPrimitiveType) type).getBoxedTypeName() != null) {
            type = new PsiImmediateClassType(((PsiPrimitiveType) type).getBoxedTypeName(), getProject());
        }
        return new PsiImmediateClassType("java.lang.Class", getProject(), type == null ? PsiType.EMPTY_ARRAY : new PsiType[]{type});
    }
}
