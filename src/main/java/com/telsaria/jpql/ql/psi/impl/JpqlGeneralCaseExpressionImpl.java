/*
 * Represents a searched CASE expression: the WHEN clauses are listed in source order, and one
 * further expression child is returned on its own; the node's type stays UNKNOWN.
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
 * PSI of the GENERAL_CASE_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlGeneralCaseExpressionImpl extends JpqlExpressionImpl implements JpqlGeneralCaseExpression {

  public JpqlGeneralCaseExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlExpression getExpression() {
    // Gives the first direct child implementing JpqlExpression; expressions held inside a WHEN
    // clause are not direct children of this node and are not considered.
    return findNotNullChildByClass(JpqlExpression.class);
  }

  @Override
  @NotNull
  public List<JpqlWhenClause> getWhenClauseList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlWhenClause.class);
  }
}
