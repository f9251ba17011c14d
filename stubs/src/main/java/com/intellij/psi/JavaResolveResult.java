// Stand-in for the IntelliJ Platform's JavaResolveResult: a resolved element with its substitutor.
package com.intellij.psi;

public interface JavaResolveResult extends ResolveResult {
    JavaResolveResult[] EMPTY_ARRAY = new JavaResolveResult[0];

    PsiSubstitutor getSubstitutor();
}
