// Stand-in for the Kotlin plug-in's KtSuperTypeListEntry: one super type of a class.
package org.jetbrains.kotlin.psi;

public class KtSuperTypeListEntry extends KtElementImpl {
    public KtSuperTypeListEntry(com.intellij.lang.ASTNode node) { super(node); }

    public KtTypeReference getTypeReference() { return findChildByClass(KtTypeReference.class); }

    public KtTypeElement getTypeAsUserType() { KtTypeReference t = getTypeReference(); return t == null ? null : t.getTypeElement(); }
}
