/*
 * Boolean literal node whose value is read from which keyword token it holds; its type is always
 * BOOLEAN.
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
 * PSI of the BOOLEAN_LITERAL node.
 */
@SuppressWarnings("unused")
public class JpqlBooleanLiteralImpl extends JpqlExpressionImpl implements JpqlBooleanLiteral {

  public JpqlBooleanLiteralImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public PsiElement getBoolean() {
    PsiElement value = findToken(JpqlTypes.TRUE);
    // Takes the TRUE token when present, otherwise the FALSE token, which is then required to
    // exist.
    return value != null ? value : findNotNullToken(JpqlTypes.FALSE);
  }

  @Override
  public boolean getValue() {
    // For FALSE the TRUE lookup finds nothing, so the value is false.
    return findToken(JpqlTypes.TRUE) != null;
  }

  @Override
  @NotNull
  public JpqlType getType() {
    return JpqlType.BOOLEAN;
  }
}
