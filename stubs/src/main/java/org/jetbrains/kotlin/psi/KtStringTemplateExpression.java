// Stand-in for the Kotlin plug-in's KtStringTemplateExpression: a string literal made of literal and interpolated entries.
package org.jetbrains.kotlin.psi;


public class KtStringTemplateExpression extends KtExpressionImpl {
    protected KtStringTemplateExpression() {}

    public KtStringTemplateEntry[] getEntries() { return findChildrenByClass(KtStringTemplateEntry.class).toArray(new KtStringTemplateEntry[0]); }

    public boolean hasInterpolation() {
        for (KtStringTemplateEntry e : getEntries()) if (!(e instanceof KtLiteralStringTemplateEntry || e instanceof KtEscapeStringTemplateEntry)) return true;
        return false;
    }

}
