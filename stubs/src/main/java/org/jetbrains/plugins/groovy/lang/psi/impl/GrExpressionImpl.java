// Part of the Groovy stand-in: an expression of a Groovy tree.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.annotations.NotNull;

public class GrExpressionImpl extends GrStatementImpl implements GrExpression {
    public GrExpressionImpl(ASTNode node) {
        super(node);
    }

    /**
     * Ignores the flag and never adds parentheses, unlike the plug-in.
     */
    @Override
    public GrExpression replaceWithExpression(@NotNull GrExpression expression, boolean removeUnnecessaryParentheses) {
        return (GrExpression) replace(expression);
    }
}
