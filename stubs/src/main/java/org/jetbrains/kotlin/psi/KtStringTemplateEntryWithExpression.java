// Stand-in for the Kotlin plug-in's KtStringTemplateEntryWithExpression: an interpolated part of a string.
package org.jetbrains.kotlin.psi;

public abstract class KtStringTemplateEntryWithExpression extends KtStringTemplateEntry {
    protected KtStringTemplateEntryWithExpression(com.intellij.lang.ASTNode node) { super(node); }
}
