// Stand-in for the Kotlin plug-in's KtReferenceExpression: an expression that refers to a declaration.
package org.jetbrains.kotlin.psi;

public interface KtReferenceExpression extends KtExpression {
}
