// Stand-in for the Kotlin plug-in's named declarations: a declaration whose name is its identifier token.
package org.jetbrains.kotlin.psi;

public abstract class KtNamedDeclarationImpl extends KtDeclarationImpl implements KtNamedDeclaration {
    protected KtNamedDeclarationImpl(com.intellij.lang.ASTNode node) { super(node); }
}
