// Stand-in for the Kotlin plug-in's KtObjectDeclaration: an object or companion object declaration.
package org.jetbrains.kotlin.psi;

import org.jetbrains.kotlin.lexer.KtTokens;

public class KtObjectDeclaration extends KtClassOrObject {
    public KtObjectDeclaration(com.intellij.lang.ASTNode node) { super(node); }

    public boolean isCompanion() { return hasModifier(KtTokens.COMPANION_KEYWORD); }
    public boolean isObjectLiteral() { return getParent() instanceof KtObjectLiteralExpression; }
}
