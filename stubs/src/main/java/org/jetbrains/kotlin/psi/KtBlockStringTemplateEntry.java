// Stand-in for the Kotlin plug-in's KtBlockStringTemplateEntry: ${expression} inside a string.
package org.jetbrains.kotlin.psi;

public class KtBlockStringTemplateEntry extends KtStringTemplateEntryWithExpression {
    public KtBlockStringTemplateEntry(com.intellij.lang.ASTNode node) { super(node); }
}
