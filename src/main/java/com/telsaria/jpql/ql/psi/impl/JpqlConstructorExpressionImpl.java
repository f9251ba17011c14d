/*
 * Constructor expression exposing the class reference and the argument list, both declared
 * nullable.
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
 * PSI of the CONSTRUCTOR_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlConstructorExpressionImpl extends JpqlExpressionImpl implements JpqlConstructorExpression {

  public JpqlConstructorExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public JpqlConstructorArgumentsList getConstructorArgumentsList() {
    return findChildByClass(JpqlConstructorArgumentsList.class);
  }

  @Override
  @Nullable
  public JpqlReferenceExpression getReferenceExpression() {
    // Arguments sit inside the argument list node rather than directly under this one, so the
    // first direct reference expression child is the class reference, never an argument.
    return findChildByClass(JpqlReferenceExpression.class);
  }
}
