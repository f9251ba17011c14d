// Part of the Groovy stand-in: a literal; its value is what Groovy's parser reads from its text.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.literals.GrLiteral;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.stmt.ExpressionStatement;
import org.codehaus.groovy.ast.stmt.Statement;

import java.util.List;

public class GrLiteralImpl extends GrExpressionImpl implements GrLiteral {
    public GrLiteralImpl(ASTNode node) {
        super(node);
    }

    @Override
    public Object getValue() {
        List<Statement> statements = GroovyTreeBuilder.parse(getText());
        if (statements == null || statements.size() != 1) return null;
        return statements.get(0) instanceof ExpressionStatement statement
                && statement.getExpression() instanceof ConstantExpression constant ? constant.getValue() : null;
    }
}
