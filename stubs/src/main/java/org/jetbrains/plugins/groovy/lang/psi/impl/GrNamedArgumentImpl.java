// Part of the Groovy stand-in: label: value.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.groovy.lang.psi.api.auxiliary.GrNamedArgument;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;

public class GrNamedArgumentImpl extends GrStatementImpl implements GrNamedArgument {
    public GrNamedArgumentImpl(ASTNode node) {
        super(node);
    }

    @Override
    public String getLabelName() {
        ASTNode label = getNode().findChildByType(GroovyTreeBuilder.REFERENCE);
        return label == null ? null : StringUtil.unquoteString(label.getText());
    }

    @Override
    public GrExpression getExpression() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof GrExpression) return (GrExpression) child;
        }
        return null;
    }
}
