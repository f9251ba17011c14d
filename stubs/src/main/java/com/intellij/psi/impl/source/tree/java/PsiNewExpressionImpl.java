// Stand-in for the IntelliJ Platform's PsiNewExpressionImpl: new X(...), new X(...) { ... }, new X[] {...}.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiArrayInitializerExpression;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.tree.IElementType;

public class PsiNewExpressionImpl extends JavaCompositePsi implements com.intellij.psi.PsiNewExpression {
    public PsiNewExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiJavaCodeReferenceElement getClassReference() {
        PsiAnonymousClass anonymous = getAnonymousClass();
        if (anonymous != null) return anonymous.getBaseClassReference();
        PsiJavaCodeReferenceElement reference = child(PsiJavaCodeReferenceElement.class);
        if (reference != null) return reference;
        PsiTypeElement type = child(PsiTypeElement.class);
        return type == null ? null : type.getInnermostComponentReferenceElement();
    }

    @Override
    public PsiAnonymousClass getAnonymousClass() {
        return child(PsiAnonymousClass.class);
    }

    @Override
    public PsiArrayInitializerExpression getArrayInitializer() {
        return child(PsiArrayInitializerExpression.class);
    }

    @Override
    public PsiExpressionList getArgumentList() {
        PsiAnonymousClass anonymous = getAnonymousClass();
        return anonymous != null ? anonymous.getArgumentList() : child(PsiExpressionList.class);
    }

    @Override
    public PsiMethod resolveMethod() {
        PsiJavaCodeReferenceElement reference = getClassReference();
        PsiClass aClass = reference == null ? null : (PsiClass) (reference.resolve() instanceof PsiClass ? reference.resolve() : null);
        if (aClass == null) return null;
        int count = getArgumentList() == null ? 0 : getArgumentList().getExpressionCount();
        // The first constructor with as many parameters as there are arguments wins, with no check
        // of argument types or varargs; IntelliJ chooses the constructor by argument types.
        for (PsiMethod constructor : aClass.getConstructors()) {
            if (constructor.getParameterList().getParametersCount() == count) return constructor;
        }
        return null;
    }

    @Override
    public PsiType getType() {
        PsiTypeElement typeElement = child(PsiTypeElement.class);
        if (typeElement != null) return typeElement.getType();
        PsiJavaCodeReferenceElement reference = getClassReference();
        return reference == null ? null : new PsiClassReferenceType(reference);
    }
}
