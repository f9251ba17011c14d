// Stand-in for the IntelliJ Platform's PsiJavaReference.
package com.intellij.psi;

public interface PsiJavaReference extends PsiPolyVariantReference {
    JavaResolveResult advancedResolve(boolean incompleteCode);
}
