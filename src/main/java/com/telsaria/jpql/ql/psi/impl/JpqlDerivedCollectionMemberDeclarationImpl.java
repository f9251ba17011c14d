/*
 * Exposes the reference expression that a derived collection member declaration is built on, taken
 * as the first direct child of that type.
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
 * PSI of the DERIVED_COLLECTION_MEMBER_DECLARATION node.
 */
@SuppressWarnings("unused")
public class JpqlDerivedCollectionMemberDeclarationImpl extends JpqlPsiElementImpl implements JpqlDerivedCollectionMemberDeclaration {

  public JpqlDerivedCollectionMemberDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlReferenceExpression getReferenceExpression() {
    // Only direct children are searched, so a reference nested deeper inside another child is not
    // returned; the @NotNull contract has callers rely on one being present.
    return findNotNullChildByClass(JpqlReferenceExpression.class);
  }
}
