// Stand-in for the IntelliJ Platform's PsiMethodReferenceExpressionImpl: X::name, resolved to a method of X.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodReferenceExpression;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.tree.IElementType;

public class PsiMethodReferenceExpressionImpl extends PsiReferenceExpressionImpl implements PsiMethodReferenceExpression {
    public PsiMethodReferenceExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiElement resolve() {
        String name = getReferenceName();
        PsiClass target = JavaResolveUtil.classOfQualifier(getQualifierExpression());
        if (target == null && child(PsiTypeElement.class) != null) target = JavaResolveUtil.classOf(child(PsiTypeElement.class).getType());
        if (target == null || name == null) return null;
        PsiMethod[] methods = name.equals("new") ? target.getConstructors() : target.findMethodsByName(name, true);
        // With overloads, this takes the first method found by name (or the first constructor for
        // new); IntelliJ picks the overload that fits the target functional interface.
        return methods.length == 0 ? null : methods[0];
    }
}
