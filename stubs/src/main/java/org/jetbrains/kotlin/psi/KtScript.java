// Stand-in for the Kotlin plug-in's KtScript: the body of a .kts file, a block of statements and declarations.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtScript extends KtNamedDeclarationImpl implements KtDeclarationContainer {
    public KtScript(com.intellij.lang.ASTNode node) { super(node); }

    public KtBlockExpression getBlockExpression() { return findChildByClass(KtBlockExpression.class); }

    @Override public List<KtDeclaration> getDeclarations() {
        KtBlockExpression block = getBlockExpression();
        return block == null ? List.of() : block.findChildrenByClass(KtDeclaration.class);
    }
}
