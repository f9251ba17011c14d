// Stand-in for the Kotlin plug-in's KtNameReferenceExpression: a name that refers to a declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiReference;
import org.jetbrains.kotlin.idea.references.KtSimpleNameReference;

public class KtNameReferenceExpression extends KtSimpleNameExpression {
    public KtNameReferenceExpression(com.intellij.lang.ASTNode node) { super(node); }

    @Override public PsiReference getReference() { return new KtSimpleNameReference(this); }
}
