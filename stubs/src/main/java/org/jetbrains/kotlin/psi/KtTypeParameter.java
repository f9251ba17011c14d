// Stand-in for the Kotlin plug-in's KtTypeParameter: a declared type parameter.
package org.jetbrains.kotlin.psi;

public class KtTypeParameter extends KtNamedDeclarationImpl {
    public KtTypeParameter(com.intellij.lang.ASTNode node) { super(node); }
}
