/*
 * Syntax-tree node of a select clause, listing the select items directly under it.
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
 * PSI of the SELECT_CLAUSE node.
 */
@SuppressWarnings("unused")
public class JpqlSelectClauseImpl extends JpqlPsiElementImpl implements JpqlSelectClause {

  public JpqlSelectClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlSelectItem> getSelectItemList() {
    // Only direct children count, in source order. The list is empty, never null, when the clause
    // has no items.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlSelectItem.class);
  }
}
