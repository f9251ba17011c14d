// Stand-in for the IntelliJ Platform's PsiJavaCodeReferenceElement: a (qualified) class or package name in Java code.
package com.intellij.psi;

public interface PsiJavaCodeReferenceElement extends PsiJavaReference, PsiQualifiedReferenceElement {
    PsiJavaCodeReferenceElement[] EMPTY_ARRAY = new PsiJavaCodeReferenceElement[0];

    PsiElement getReferenceNameElement();

    PsiReferenceParameterList getParameterList();

    PsiType[] getTypeParameters();

    boolean isQualified();

    String getQualifiedName();
}
