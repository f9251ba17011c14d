/*
 * Represents a :name or ?n input parameter as an expression node and links it to the enclosing
 * method's parameters through JpqlInputParameterReference.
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
 * PSI of the INPUT_PARAMETER_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlInputParameterExpressionImpl extends JpqlExpressionImpl implements JpqlInputParameterExpression {

  public JpqlInputParameterExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PsiElement getNamedInputParameter() {
    // Each token getter is null when no token of its type is a child; JpqlInputParameterReference
    // tries the numeric token before the named one.
    return findToken(JpqlTypes.NAMED_INPUT_PARAMETER);
  }

  @Override
  @Nullable
  public PsiElement getNumericInputParameter() {
    return findToken(JpqlTypes.NUMERIC_INPUT_PARAMETER);
  }

  @Override
  @NotNull
  public PsiPolyVariantReference getReference() {
    // A new reference object is built on every call, so nothing is cached between resolves.
    return new JpqlInputParameterReference(this);
  }
}
