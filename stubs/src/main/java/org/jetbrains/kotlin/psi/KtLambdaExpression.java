// Stand-in for the Kotlin plug-in's KtLambdaExpression: { parameters -> statements }.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtLambdaExpression extends KtExpressionImpl {
    public KtLambdaExpression(com.intellij.lang.ASTNode node) { super(node); }

    public KtFunctionLiteral getFunctionLiteral() { return findChildByClass(KtFunctionLiteral.class); }
    public KtBlockExpression getBodyExpression() { KtFunctionLiteral f = getFunctionLiteral(); return f == null ? null : f.getBodyExpression(); }
    public List<KtParameter> getValueParameters() { KtFunctionLiteral f = getFunctionLiteral(); return f == null ? List.of() : f.getValueParameters(); }
}
