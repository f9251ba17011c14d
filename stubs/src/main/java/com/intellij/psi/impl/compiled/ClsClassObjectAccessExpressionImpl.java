// Stand-in for the IntelliJ Platform's ClsClassObjectAccessExpressionImpl: X.class as an attribute of a compiled annotation.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.impl.source.PsiImmediateClassType;

public class ClsClassObjectAccessExpressionImpl extends ClsElementImpl implements PsiClassObjectAccessExpression {
    private final PsiElement parent;
    private final String descriptor;

    ClsClassObjectAccessExpressionImpl(PsiManager manager, PsiElement parent, String descriptor) {
        super(manager);
        this.parent = parent;
        this.descriptor = descriptor;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiTypeElement getOperand() {
        return new ClsTypeElementImpl(manager, this, type(descriptor));
    }

    /** Class<X>. */
    @Override
    public PsiType getType() {
        return new PsiImmediateClassType("java.lang.Class", getProject(), new PsiType[]{type(descriptor)});
    }

    @Override
    public String getText() {
        return type(descriptor).getCanonicalText() + ".class";
    }
}
