/*
 * Splits a DELETE statement into its required delete clause and an optional WHERE clause, both
 * found by class among direct children.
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
 * PSI of the DELETE_STATEMENT node.
 */
@SuppressWarnings("unused")
public class JpqlDeleteStatementImpl extends JpqlPsiElementImpl implements JpqlDeleteStatement {

  public JpqlDeleteStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlDeleteClause getDeleteClause() {
    return findNotNullChildByClass(JpqlDeleteClause.class);
  }

  @Override
  @Nullable
  public JpqlWhereClause getWhereClause() {
    // Null when no WHERE clause is a direct child, as in a statement that deletes every instance
    // of the entity; callers must handle that case.
    return findChildByClass(JpqlWhereClause.class);
  }
}
