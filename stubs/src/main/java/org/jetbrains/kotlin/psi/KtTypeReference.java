// Stand-in for the Kotlin plug-in's KtTypeReference: a type as written in Kotlin source.
package org.jetbrains.kotlin.psi;

public class KtTypeReference extends KtModifierListOwnerImpl {
    public KtTypeReference(com.intellij.lang.ASTNode node) { super(node); }

    public KtTypeElement getTypeElement() { return findChildByClass(KtTypeElement.class); }

    public boolean isMarkedNullable() { return getText().trim().endsWith("?"); }
}
