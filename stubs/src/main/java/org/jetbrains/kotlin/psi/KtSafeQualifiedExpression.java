// Stand-in for the Kotlin plug-in's KtSafeQualifiedExpression: receiver?.selector.
package org.jetbrains.kotlin.psi;

public class KtSafeQualifiedExpression extends KtQualifiedExpression {
    public KtSafeQualifiedExpression(com.intellij.lang.ASTNode node) { super(node); }
}
