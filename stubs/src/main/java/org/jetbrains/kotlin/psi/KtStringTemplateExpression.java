// Stand-in for the Kotlin plug-in's KtStringTemplateExpression: a string literal made of literal and interpolated entries.
package org.jetbrains.kotlin.psi;

public class KtStringTemplateExpression extends KtExpressionImpl {
    public KtStringTemplateExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtStringTemplateEntry[] getEntries() { return findChildrenByClass(KtStringTemplateEntry.class).toArray(new KtStringTemplateEntry[0]); }

    public boolean hasInterpolation() {
        for (KtStringTemplateEntry e : getEntries()) if (!(e instanceof KtLiteralStringTemplateEntry || e instanceof KtEscapeStringTemplateEntry)) return true;
        return false;
    }
}
