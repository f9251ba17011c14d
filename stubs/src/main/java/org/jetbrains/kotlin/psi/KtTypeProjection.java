// Stand-in for the Kotlin plug-in's KtTypeProjection: one type argument, possibly a star or with variance.
package org.jetbrains.kotlin.psi;

public class KtTypeProjection extends KtModifierListOwnerImpl {
    public KtTypeProjection(com.intellij.lang.ASTNode node) { super(node); }

    public KtTypeReference getTypeReference() { return findChildByClass(KtTypeReference.class); }
}
