/*
 * Wraps an identifier node: exposes its ID token and hands naming and reference lookup to
 * JpqlPsiImplUtil, so that logic lives in one utility rather than in each identifier class.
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
 * PSI of the IDENTIFIER node.
 */
@SuppressWarnings("unused")
public class JpqlIdentifierImpl extends JpqlPsiElementImpl implements JpqlIdentifier {

  public JpqlIdentifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PsiElement getId() {
    // Null when the node holds no ID token child.
    return findToken(JpqlTypes.ID);
  }

  @Override
  @NotNull
  public PsiElement setName(@NotNull String name) {
    return JpqlPsiImplUtil.setName(this, name);
  }

  @Override
  @NotNull
  public String getName() {
    return JpqlPsiImplUtil.getName(this);
  }

  @Override
  @Nullable
  public PsiPolyVariantReference getReference() {
    // Nullable, so an identifier may carry no reference at all; each call asks JpqlPsiImplUtil
    // afresh and nothing is cached here.
    return JpqlPsiImplUtil.getReference(this);
  }
}
