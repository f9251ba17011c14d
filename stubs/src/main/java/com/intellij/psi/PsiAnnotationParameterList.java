// Stand-in for the IntelliJ Platform's PsiAnnotationParameterList: the attributes of an annotation.
package com.intellij.psi;

public interface PsiAnnotationParameterList extends PsiElement {
    PsiNameValuePair[] getAttributes();
}
