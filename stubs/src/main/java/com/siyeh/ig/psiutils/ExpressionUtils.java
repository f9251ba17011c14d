// Stand-in for the InspectionGadgets ExpressionUtils: constant values of expressions.
package com.siyeh.ig.psiutils;

import com.intellij.psi.PsiBinaryExpression;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiPolyadicExpression;
import com.intellij.psi.PsiReferenceExpression;

public final class ExpressionUtils {
    private ExpressionUtils() {
    }

    /** The value of a literal, a final field's constant, or a string concatenation of those; null otherwise. */
    public static Object computeConstantExpression(PsiExpression expression) {
        if (expression instanceof PsiLiteralExpression) return ((PsiLiteralExpression) expression).getValue();
        if (expression instanceof PsiReferenceExpression) {
            Object resolved = ((PsiReferenceExpression) expression).resolve();
            if (resolved instanceof PsiField && ((PsiField) resolved).hasModifierProperty(PsiModifier.FINAL)) {
                return computeConstantExpression(((PsiField) resolved).getInitializer());
            }
            return null;
        }
        if (expression instanceof PsiPolyadicExpression) {
            if (expression instanceof PsiBinaryExpression && !"+".equals(((PsiBinaryExpression) expression).getOperationSign().getText())) return null;
            StringBuilder sb = new StringBuilder();
            boolean string = false;
            for (PsiExpression operand : ((PsiPolyadicExpression) expression).getOperands()) {
                Object value = computeConstantExpression(operand);
                if (value == null) return null;
                string |= value instanceof String;
                sb.append(value);
            }
            // Operands are joined as text from left to right. So 1 + 2 + "a" gives "12a" here,
            // where Java gives "3a". And 1 + 2 gives null here, where the InspectionGadgets method
            // evaluates it to 3.
            return string ? sb.toString() : null;
        }
        return null;
    }
}
