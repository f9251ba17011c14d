/*
 * Collection member expression node exposing its operand expressions as one list and an optional
 * identifier child.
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
 * PSI of the COLLECTION_MEMBER_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlCollectionMemberExpressionImpl extends JpqlExpressionImpl implements JpqlCollectionMemberExpression {

  public JpqlCollectionMemberExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlExpression> getExpressionList() {
    // All direct expression children in source order, or an empty list when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlExpression.class);
  }

  @Override
  @Nullable
  public JpqlIdentifier getIdentifier() {
    // Null unless an identifier sits directly under this node.
    return findChildByClass(JpqlIdentifier.class);
  }
}
