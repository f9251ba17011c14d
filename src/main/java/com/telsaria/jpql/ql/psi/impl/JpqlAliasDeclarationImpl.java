/*
 * Alias declaration whose name lives entirely in its identifier child: reading, renaming and
 * locating the name all delegate to that identifier, so the declaration and the identifier always
 * report the same name.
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
 * PSI of the ALIAS_DECLARATION node.
 */
@SuppressWarnings("unused")
public class JpqlAliasDeclarationImpl extends JpqlPsiElementImpl implements JpqlAliasDeclaration {

  public JpqlAliasDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlIdentifier getIdentifier() {
    return findNotNullChildByClass(JpqlIdentifier.class);
  }

  @Override
  @NotNull
  public PsiElement setName(@NotNull String name) {
    getIdentifier().setName(name);
    // Returns the declaration itself, not the identifier, as the renamed element.
    return this;
  }

  @Override
  @NotNull
  public String getName() {
    return getIdentifier().getName();
  }

  @Override
  @Nullable
  public PsiElement getReferencedElement() {
    // Resolution is delegated to shared code in JpqlPsiImplUtil.
    return JpqlPsiImplUtil.getReferencedElement(this);
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    return getIdentifier();
  }
}
