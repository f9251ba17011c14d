// Stand-in for the Kotlin plug-in's KtDeclaration: a Kotlin declaration.
package org.jetbrains.kotlin.psi;

public interface KtDeclaration extends KtExpression, KtModifierListOwner {
    KtDeclaration[] EMPTY_ARRAY = new KtDeclaration[0];
}
