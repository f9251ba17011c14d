/*
 * Common base of the query's tree nodes. It adds lookups of a node's own tokens and a debug name
 * taken from the node's element type.
 */
package com.telsaria.jpql.ql.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the JPQL PSI: a node of the query's syntax tree, with lookups of its own tokens.
 */
public class JpqlPsiElementImpl extends ASTWrapperPsiElement {

  public JpqlPsiElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The first token of this type directly under the node, or null.
   */
  @Nullable
  protected PsiElement findToken(@NotNull IElementType type) {
    // Searches direct children only, so a token nested inside a child node is not found.
    ASTNode child = getNode().findChildByType(type);
    return child == null ? null : child.getPsi();
  }

  @NotNull
  protected PsiElement findNotNullToken(@NotNull IElementType type) {
    PsiElement token = findToken(type);
    // The message names the token type and, through toString, the node's element type.
    if (token == null) throw new IllegalStateException("No " + type + " token in " + this);
    return token;
  }

  @Override
  public String toString() {
    return getNode().getElementType().toString();
  }
}
