/*
 * Aggregate expression node whose expression behavior comes from JpqlExpressionImpl; the only part
 * it exposes is its argument expression.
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
 * PSI of the AGGREGATE_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlAggregateExpressionImpl extends JpqlExpressionImpl implements JpqlAggregateExpression {

  public JpqlAggregateExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public JpqlExpression getExpression() {
    // Searches direct children only and returns the first expression found, or null when the node
    // holds none.
    return findChildByClass(JpqlExpression.class);
  }
}
