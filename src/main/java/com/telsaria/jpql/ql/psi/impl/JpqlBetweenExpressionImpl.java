/*
 * BETWEEN expression node that exposes every operand through a single list.
 */
package com.telsaria.jpql.ql.psi.impl;

import com.telsaria.jpql.ql.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the BETWEEN_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlBetweenExpressionImpl extends JpqlExpressionImpl implements JpqlBetweenExpression {

  public JpqlBetweenExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlExpression> getExpressionList() {
    // Direct expression children in source order; for x BETWEEN a AND b a complete node gives x,
    // a, b, and the keywords are left out.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlExpression.class);
  }
}
