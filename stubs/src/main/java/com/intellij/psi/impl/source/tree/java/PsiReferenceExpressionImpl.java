// Stand-in for the IntelliJ Platform's PsiReferenceExpressionImpl: a name in an expression, resolved to a variable,
// field, class or (as a call's method expression) a method.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.tree.IElementType;

public class PsiReferenceExpressionImpl extends PsiJavaCodeReferenceElementImpl implements PsiReferenceExpression {
    public PsiReferenceExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiExpression getQualifierExpression() {
        return child(PsiExpression.class);
    }

    @Override
    public PsiElement getQualifier() {
        return getQualifierExpression();
    }

    @Override
    public String getNameText() {
        PsiExpression qualifier = getQualifierExpression();
        return qualifier == null ? getReferenceName() : qualifier.getText().replaceAll("\\s", "") + "." + getReferenceName();
    }

    @Override
    public PsiElement resolve() {
        String name = getReferenceName();
        if (name == null) return null;
        if (getParent() instanceof PsiMethodCallExpression && ((PsiMethodCallExpression) getParent()).getMethodExpression() == this) {
            return ((PsiMethodCallExpression) getParent()).resolveMethod();
        }
        PsiExpression qualifier = getQualifierExpression();
        if (qualifier == null) return JavaResolveUtil.resolveName(name, this);
        PsiElement member = JavaResolveUtil.resolveMember(qualifier, name);
        return member != null ? member : JavaResolveUtil.resolveClass(getNameText(), this);
    }

    @Override
    public String getQualifiedName() {
        PsiElement resolved = resolve();
        if (resolved instanceof PsiClass) return ((PsiClass) resolved).getQualifiedName();
        return getNameText();
    }

    @Override
    public PsiType getType() {
        PsiElement resolved = resolve();
        // This gives the variable's declared type with nothing from the qualifier; IntelliJ
        // replaces type arguments, so a field of type T read through a Box<String> qualifier is
        // String there and T here.
        return resolved instanceof PsiVariable ? ((PsiVariable) resolved).getType() : null;
    }

    @Override
    public String toString() {
        return "PsiReferenceExpression:" + getText();
    }
}
