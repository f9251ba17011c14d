// Stand-in for the Kotlin plug-in's KtEscapeStringTemplateEntry: an escape sequence inside a string.
package org.jetbrains.kotlin.psi;

public class KtEscapeStringTemplateEntry extends KtStringTemplateEntry {
    public KtEscapeStringTemplateEntry(com.intellij.lang.ASTNode node) { super(node); }
}
