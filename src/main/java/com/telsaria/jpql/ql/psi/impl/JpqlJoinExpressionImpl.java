/*
 * Represents one join: the join spec is required, while the joined target may be an entity access
 * or a reference expression, with an optional alias and ON condition, so one node class serves
 * several join forms and callers test which getters return non-null.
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
 * PSI of the JOIN_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlJoinExpressionImpl extends JpqlExpressionImpl implements JpqlJoinExpression {

  public JpqlJoinExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public JpqlAliasDeclaration getAliasDeclaration() {
    // Only a direct alias child counts; an alias written inside the entity access belongs to
    // JpqlEntityAccess.getAliasDeclaration() instead.
    return findChildByClass(JpqlAliasDeclaration.class);
  }

  @Override
  @Nullable
  public JpqlEntityAccess getEntityAccess() {
    return findChildByClass(JpqlEntityAccess.class);
  }

  @Override
  @Nullable
  public JpqlJoinCondition getJoinCondition() {
    return findChildByClass(JpqlJoinCondition.class);
  }

  @Override
  @NotNull
  public JpqlJoinSpec getJoinSpec() {
    return findNotNullChildByClass(JpqlJoinSpec.class);
  }

  @Override
  @Nullable
  public JpqlReferenceExpression getReferenceExpression() {
    return findChildByClass(JpqlReferenceExpression.class);
  }
}
