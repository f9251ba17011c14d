// Part of the Groovy stand-in: target = value.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrAssignmentExpression;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class GrAssignmentExpressionImpl extends GrExpressionImpl implements GrAssignmentExpression {
    public GrAssignmentExpressionImpl(ASTNode node) {
        super(node);
    }

    private List<GrExpression> operands() {
        List<GrExpression> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof GrExpression) result.add((GrExpression) child);
        }
        return result;
    }

    @Override
    public @NotNull GrExpression getLValue() {
        return operands().get(0);
    }

    @Override
    public GrExpression getRValue() {
        List<GrExpression> operands = operands();
        return operands.size() > 1 ? operands.get(1) : null;
    }
}
