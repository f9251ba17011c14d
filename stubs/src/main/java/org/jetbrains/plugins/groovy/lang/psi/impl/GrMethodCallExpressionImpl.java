// Part of the Groovy stand-in: a call: its name, its arguments (named, plain) and its closures.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.groovy.lang.psi.api.GroovyCallReference;
import org.jetbrains.plugins.groovy.lang.psi.api.auxiliary.GrArgumentList;
import org.jetbrains.plugins.groovy.lang.psi.api.auxiliary.GrNamedArgument;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.blocks.GrClosableBlock;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrExpression;
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.path.GrMethodCallExpression;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class GrMethodCallExpressionImpl extends GrExpressionImpl implements GrMethodCallExpression {
    public GrMethodCallExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull GrArgumentList getArgumentList() {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof GrArgumentList) return (GrArgumentList) child;
        }
        throw new IllegalStateException("A call without arguments node: " + getText());
    }

    @Override
    public GrNamedArgument @NotNull [] getNamedArguments() {
        List<GrNamedArgument> result = new ArrayList<>();
        for (PsiElement child = getArgumentList().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof GrNamedArgument) result.add((GrNamedArgument) child);
        }
        return result.toArray(new GrNamedArgument[0]);
    }

    @Override
    public GrExpression @NotNull [] getExpressionArguments() {
        List<GrExpression> result = new ArrayList<>();
        for (PsiElement child = getArgumentList().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof GrExpression) result.add((GrExpression) child);
        }
        return result.toArray(new GrExpression[0]);
    }

    @Override
    public GrClosableBlock @NotNull [] getClosureArguments() {
        List<GrClosableBlock> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof GrClosableBlock) result.add((GrClosableBlock) child);
        }
        return result.toArray(new GrClosableBlock[0]);
    }

    @Override
    public GroovyCallReference getCallReference() {
        ASTNode name = getNode().findChildByType(GroovyTreeBuilder.REFERENCE);
        if (name == null) return null;
        String text = name.getText();
        return () -> text;
    }
}
