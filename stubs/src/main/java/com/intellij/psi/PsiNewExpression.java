// Stand-in for the IntelliJ Platform's PsiNewExpression: new X(...), new X[]{...}.
package com.intellij.psi;

public interface PsiNewExpression extends PsiCallExpression {
    PsiJavaCodeReferenceElement getClassReference();

    PsiAnonymousClass getAnonymousClass();

    PsiArrayInitializerExpression getArrayInitializer();

    default PsiMethod resolveConstructor() {
        return resolveMethod();
    }
}
