/*
 * Expression node whose one exposed part is a subquery, taken as the first subquery among its
 * direct children and declared non-null; all other behavior comes from JpqlExpressionImpl.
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
 * PSI of the ALL_OR_ANY_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlAllOrAnyExpressionImpl extends JpqlExpressionImpl implements JpqlAllOrAnyExpression {

  public JpqlAllOrAnyExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlSubquery getSubquery() {
    return findNotNullChildByClass(JpqlSubquery.class);
  }
}
