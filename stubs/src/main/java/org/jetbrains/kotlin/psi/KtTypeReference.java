// Stand-in for the Kotlin plug-in's KtTypeReference: a type as written in Kotlin source.
package org.jetbrains.kotlin.psi;

public class KtTypeReference extends KtModifierListOwnerImpl {
    protected KtTypeReference() {}

    public KtTypeElement getTypeElement() { return findChildByClass(KtTypeElement.class); }

    public boolean isMarkedNullable() { return getText().trim().endsWith("?"); }
}
