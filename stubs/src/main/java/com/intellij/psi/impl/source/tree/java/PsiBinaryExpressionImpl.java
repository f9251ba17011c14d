// Stand-in for the IntelliJ Platform's PsiBinaryExpressionImpl: a op b (and a op b op c).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiBinaryExpression;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.impl.source.PsiImmediateClassType;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

public class PsiBinaryExpressionImpl extends JavaCompositePsi implements PsiBinaryExpression {
    private static final Set<String> BOOLEAN_OPERATORS = Set.of("==", "!=", "<", ">", "<=", ">=", "&&", "||", "instanceof");

    public PsiBinaryExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiExpression[] getOperands() {
        return childArray(PsiExpression.class);
    }

    @Override
    public PsiExpression getLOperand() {
        PsiExpression[] operands = getOperands();
        return operands.length > 0 ? operands[0] : null;
    }

    @Override
    public PsiExpression getROperand() {
        PsiExpression[] operands = getOperands();
        return operands.length > 1 ? operands[operands.length - 1] : null;
    }

    @Override
    public PsiJavaToken getOperationSign() {
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            if (c.getPsi() instanceof PsiJavaToken && !(c.getPsi() instanceof com.intellij.psi.PsiWhiteSpace)
                    && !c.getText().equals("(") && !c.getText().equals(")")) {
                return (PsiJavaToken) c.getPsi();
            }
        }
        return null;
    }

    @Override
    public IElementType getOperationTokenType() {
        PsiJavaToken sign = getOperationSign();
        return sign == null ? null : sign.getTokenType();
    }

    @Override
    public PsiType getType() {
        PsiJavaToken sign = getOperationSign();
        String op = sign == null ? "" : sign.getText();
        if (BOOLEAN_OPERATORS.contains(op)) return PsiTypes.booleanType();
        PsiExpression left = getLOperand(), right = getROperand();
        PsiType l = left == null ? null : left.getType(), r = right == null ? null : right.getType();
        if (op.equals("+") && (l != null && l.equalsToText("java.lang.String") || r != null && r.equalsToText("java.lang.String"))) {
            return new PsiImmediateClassType("java.lang.String", getProject());
        }
        // No binary numeric promotion here: short + short gives short and int + long gives int,
        // where the IntelliJ Platform gives int and long.
        return l != null ? l : r;
    }
}
