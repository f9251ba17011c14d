/*
 * Holds the row limit of a LIMIT clause, returned as the first direct child implementing
 * JpqlExpression, such as a numeric literal or an input parameter.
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
 * PSI of the LIMIT_CLAUSE node.
 */
@SuppressWarnings("unused")
public class JpqlLimitClauseImpl extends JpqlPsiElementImpl implements JpqlLimitClause {

  public JpqlLimitClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlExpression getExpression() {
    // The limit is not validated here; a numeric literal reports NUMERIC through getType(), while
    // most other expressions report UNKNOWN.
    return findNotNullChildByClass(JpqlExpression.class);
  }
}
