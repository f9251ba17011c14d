/*
 * Models one FROM-clause declaration as a required root entity access followed by any number of
 * join expressions, both taken from direct children.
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
 * PSI of the IDENTIFICATION_VARIABLE_DECLARATION node.
 */
@SuppressWarnings("unused")
public class JpqlIdentificationVariableDeclarationImpl extends JpqlPsiElementImpl implements JpqlIdentificationVariableDeclaration {

  public JpqlIdentificationVariableDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlEntityAccess getEntityAccess() {
    return findNotNullChildByClass(JpqlEntityAccess.class);
  }

  @Override
  @NotNull
  public List<JpqlJoinExpression> getJoinExpressionList() {
    // Joins come back in source order, so index 0 is the join written first; the list is empty,
    // not null, for a declaration without joins.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlJoinExpression.class);
  }
}
