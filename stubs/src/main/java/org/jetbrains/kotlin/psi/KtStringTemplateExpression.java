// Stand-in for the Kotlin plug-in's KtStringTemplateExpression: a string literal made of literal and interpolated entries.
package org.jetbrains.kotlin.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtStringTemplateExpression extends KtExpressionImpl implements PsiLanguageInjectionHost {
    public KtStringTemplateExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtStringTemplateEntry[] getEntries() { return findChildrenByClass(KtStringTemplateEntry.class).toArray(new KtStringTemplateEntry[0]); }

    public boolean hasInterpolation() {
        for (KtStringTemplateEntry e : getEntries()) if (!(e instanceof KtLiteralStringTemplateEntry || e instanceof KtEscapeStringTemplateEntry)) return true;
        return false;
    }

    /** A complete literal: opened and closed by quotes. */
    @Override
    public boolean isValidHost() {
        String text = getText();
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"");
    }

    /** The literal now holds the given text (quotes included) as one token. */
    @Override
    public PsiLanguageInjectionHost updateText(String text) {
        ASTNode node = getNode();
        for (ASTNode child : node.getChildren(null)) node.removeChild(child);
        node.addChild(ASTFactory.leaf(KtTokens.CODE, text));
        return this;
    }
}
