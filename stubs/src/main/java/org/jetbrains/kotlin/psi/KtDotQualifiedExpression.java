// Stand-in for the Kotlin plug-in's KtDotQualifiedExpression: receiver.selector.
package org.jetbrains.kotlin.psi;

public class KtDotQualifiedExpression extends KtQualifiedExpression {
    protected KtDotQualifiedExpression() {}
}
