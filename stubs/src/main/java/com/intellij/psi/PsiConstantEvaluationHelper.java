// Stand-in for the IntelliJ Platform's PsiConstantEvaluationHelper: the value of a Java constant expression.
package com.intellij.psi;

import com.siyeh.ig.psiutils.ExpressionUtils;

public class PsiConstantEvaluationHelper {
    public Object computeConstantExpression(PsiElement expression) {
        return expression instanceof PsiExpression ? ExpressionUtils.computeConstantExpression((PsiExpression) expression) : null;
    }

    /**
     * The overflow flag is ignored here; the platform can throw on overflow when it is set.
     */
    public Object computeConstantExpression(PsiElement expression, boolean throwExceptionOnOverflow) {
        return computeConstantExpression(expression);
    }
}
