// Stand-in for the Kotlin plug-in's KtExpression: a Kotlin expression.
package org.jetbrains.kotlin.psi;

public interface KtExpression extends KtElement {
    KtExpression[] EMPTY_ARRAY = new KtExpression[0];
}
