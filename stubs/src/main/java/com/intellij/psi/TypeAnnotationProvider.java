// Stand-in for the IntelliJ Platform's TypeAnnotationProvider: the annotations a type carries.
package com.intellij.psi;

public interface TypeAnnotationProvider {
    PsiAnnotation[] getAnnotations();
}
