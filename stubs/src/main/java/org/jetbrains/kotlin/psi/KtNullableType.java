// Stand-in for the Kotlin plug-in's KtNullableType: a type followed by a question mark.
package org.jetbrains.kotlin.psi;


public class KtNullableType extends KtElementImpl implements KtTypeElement {
    public KtNullableType(com.intellij.lang.ASTNode node) { super(node); }
}
