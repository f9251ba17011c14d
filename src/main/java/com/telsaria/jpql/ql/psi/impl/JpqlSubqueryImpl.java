/*
 * Expression node of a subquery: a required select clause with optional from and where clauses.
 * All three are looked up among its direct children on each call.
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
 * PSI of the SUBQUERY node.
 */
@SuppressWarnings("unused")
public class JpqlSubqueryImpl extends JpqlExpressionImpl implements JpqlSubquery {

  public JpqlSubqueryImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlSimpleSelectClause getSimpleSelectClause() {
    // A missing select clause makes findNotNullChildByClass fail, so this never returns null.
    return findNotNullChildByClass(JpqlSimpleSelectClause.class);
  }

  @Override
  @Nullable
  public JpqlFromClause getFromClause() {
    // Null when there is no from clause; the where lookup below behaves the same way.
    return findChildByClass(JpqlFromClause.class);
  }

  @Override
  @Nullable
  public JpqlWhereClause getWhereClause() {
    return findChildByClass(JpqlWhereClause.class);
  }
}
