// Stand-in for the IntelliJ Platform's PsiReferenceContributor: registers reference providers for element patterns.
package com.intellij.psi;

public abstract class PsiReferenceContributor {
    public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
