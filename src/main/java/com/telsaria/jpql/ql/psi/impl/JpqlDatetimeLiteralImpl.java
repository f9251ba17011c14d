/*
 * Wraps a parsed datetime literal node and reports its type as DATETIME, overriding the UNKNOWN
 * that JpqlExpressionImpl gives other expressions.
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
 * PSI of the DATETIME_LITERAL node.
 */
@SuppressWarnings("unused")
public class JpqlDatetimeLiteralImpl extends JpqlExpressionImpl implements JpqlDatetimeLiteral {

  public JpqlDatetimeLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public PsiElement getDatetime() {
    // Returns whatever node comes first, with no check of its token type, so the literal's leading
    // child is exposed as is.
    return getFirstChild();
  }

  @Override
  @NotNull
  public JpqlType getType() {
    return JpqlType.DATETIME;
  }
}
