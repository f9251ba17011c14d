// Stand-in for the Kotlin plug-in's KtSimpleNameStringTemplateEntry: $name inside a string.
package org.jetbrains.kotlin.psi;

public class KtSimpleNameStringTemplateEntry extends KtStringTemplateEntryWithExpression {
    public KtSimpleNameStringTemplateEntry(com.intellij.lang.ASTNode node) { super(node); }
}
