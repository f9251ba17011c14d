/*
 * Wraps a numeric literal, exposes its NUMERIC token, and reports the literal's type as NUMERIC in
 * place of the UNKNOWN default from JpqlExpressionImpl.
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
 * PSI of the NUMERIC_LITERAL node.
 */
@SuppressWarnings("unused")
public class JpqlNumericLiteralImpl extends JpqlExpressionImpl implements JpqlNumericLiteral {

  public JpqlNumericLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public PsiElement getNumeric() {
    return findNotNullToken(JpqlTypes.NUMERIC);
  }

  @Override
  @NotNull
  public JpqlType getType() {
    // Fixed for every numeric literal, whether integer or decimal, since the token's text is not
    // examined.
    return JpqlType.NUMERIC;
  }
}
