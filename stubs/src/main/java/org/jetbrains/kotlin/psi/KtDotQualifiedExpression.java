// Stand-in for the Kotlin plug-in's KtDotQualifiedExpression: receiver.selector.
package org.jetbrains.kotlin.psi;

public class KtDotQualifiedExpression extends KtQualifiedExpression {
    public KtDotQualifiedExpression(com.intellij.lang.ASTNode node) { super(node); }
}
