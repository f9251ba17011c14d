// Stand-in for the IntelliJ Platform's PsiAnonymousClass: the class body of a "new X() { ... }".
package com.intellij.psi;

public interface PsiAnonymousClass extends PsiClass {
    PsiJavaCodeReferenceElement getBaseClassReference();

    PsiClassType getBaseClassType();

    PsiExpressionList getArgumentList();
}
