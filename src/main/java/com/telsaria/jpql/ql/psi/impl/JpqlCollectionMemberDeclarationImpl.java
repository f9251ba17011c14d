/*
 * Collection member declaration exposing the alias it declares and the reference expression beside
 * it, each found among its direct children.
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
 * PSI of the COLLECTION_MEMBER_DECLARATION node.
 */
@SuppressWarnings("unused")
public class JpqlCollectionMemberDeclarationImpl extends JpqlPsiElementImpl implements JpqlCollectionMemberDeclaration {

  public JpqlCollectionMemberDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlAliasDeclaration getAliasDeclaration() {
    // Both getters return the first matching direct child and declare it non-null.
    return findNotNullChildByClass(JpqlAliasDeclaration.class);
  }

  @Override
  @NotNull
  public JpqlReferenceExpression getReferenceExpression() {
    return findNotNullChildByClass(JpqlReferenceExpression.class);
  }
}
