// Stand-in for the Kotlin plug-in's KtLiteralStringTemplateEntry: literal characters of a string.
package org.jetbrains.kotlin.psi;

public class KtLiteralStringTemplateEntry extends KtStringTemplateEntry {
    public KtLiteralStringTemplateEntry(com.intellij.lang.ASTNode node) { super(node); }
}
