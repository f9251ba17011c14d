// Stand-in for the Kotlin plug-in's KtScriptInitializer: one top-level statement of a script.
package org.jetbrains.kotlin.psi;

public class KtScriptInitializer extends KtDeclarationImpl {
    public KtScriptInitializer(com.intellij.lang.ASTNode node) { super(node); }

    public KtExpression getBody() { return findChildByClass(KtExpression.class); }
}
