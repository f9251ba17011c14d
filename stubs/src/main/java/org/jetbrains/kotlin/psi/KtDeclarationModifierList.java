// Stand-in for the Kotlin plug-in's KtDeclarationModifierList: the modifier list of a declaration.
package org.jetbrains.kotlin.psi;

public class KtDeclarationModifierList extends KtModifierList {
    public KtDeclarationModifierList(com.intellij.lang.ASTNode node) { super(node); }
}
