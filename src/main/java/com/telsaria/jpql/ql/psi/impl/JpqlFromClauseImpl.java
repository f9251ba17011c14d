/*
 * Lists the declarations of a FROM clause, split by kind into identification variable declarations
 * and collection member declarations, each list taken from the direct children in source order.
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
 * PSI of the FROM_CLAUSE node.
 */
@SuppressWarnings("unused")
public class JpqlFromClauseImpl extends JpqlPsiElementImpl implements JpqlFromClause {

  public JpqlFromClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlCollectionMemberDeclaration> getCollectionMemberDeclarationList() {
    // Returns an empty list, not null, when there are none; because the two kinds are kept in
    // separate lists, their interleaving in the source cannot be recovered from these getters.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlCollectionMemberDeclaration.class);
  }

  @Override
  @NotNull
  public List<JpqlIdentificationVariableDeclaration> getIdentificationVariableDeclarationList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlIdentificationVariableDeclaration.class);
  }
}
