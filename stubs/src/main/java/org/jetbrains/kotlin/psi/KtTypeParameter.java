// Stand-in for the Kotlin plug-in's KtTypeParameter: a declared type parameter.
package org.jetbrains.kotlin.psi;

public class KtTypeParameter extends KtNamedDeclarationImpl {
    protected KtTypeParameter() {}

    public KtTypeReference getExtendsBound() { return findChildByClass(KtTypeReference.class); }
}
