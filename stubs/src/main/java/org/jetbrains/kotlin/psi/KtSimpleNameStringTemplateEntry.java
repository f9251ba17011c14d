// Stand-in for the Kotlin plug-in's KtSimpleNameStringTemplateEntry: $name inside a string.
package org.jetbrains.kotlin.psi;

public class KtSimpleNameStringTemplateEntry extends KtStringTemplateEntryWithExpression {
    protected KtSimpleNameStringTemplateEntry() {}
}
