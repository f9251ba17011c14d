/*
 * Represents one GROUP BY item, which may hold a bare identifier, a reference expression or
 * neither as direct children; both getters are nullable, so callers test which is present.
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
 * PSI of the GROUPBY_ITEM node.
 */
@SuppressWarnings("unused")
public class JpqlGroupbyItemImpl extends JpqlPsiElementImpl implements JpqlGroupbyItem {

  public JpqlGroupbyItemImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public JpqlIdentifier getIdentifier() {
    // An identifier inside the reference expression is not a direct child and is not returned
    // here.
    return findChildByClass(JpqlIdentifier.class);
  }

  @Override
  @Nullable
  public JpqlReferenceExpression getReferenceExpression() {
    return findChildByClass(JpqlReferenceExpression.class);
  }
}
