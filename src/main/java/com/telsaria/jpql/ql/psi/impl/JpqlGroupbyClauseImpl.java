/*
 * Lists the items of a GROUP BY clause as its direct JpqlGroupbyItem children in source order.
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
 * PSI of the GROUPBY_CLAUSE node.
 */
@SuppressWarnings("unused")
public class JpqlGroupbyClauseImpl extends JpqlPsiElementImpl implements JpqlGroupbyClause {

  public JpqlGroupbyClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlGroupbyItem> getGroupbyItemList() {
    // Never null: when no item child exists the list is empty, so callers can iterate without a
    // check.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlGroupbyItem.class);
  }
}
