/*
 * Represents a function invocation expression whose arguments are collected as JpqlFunctionArg
 * children, with an optional string literal child returned on its own.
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
 * PSI of the FUNCTION_INVOCATION_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlFunctionInvocationExpressionImpl extends JpqlExpressionImpl implements JpqlFunctionInvocationExpression {

  public JpqlFunctionInvocationExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlFunctionArg> getFunctionArgList() {
    // Arguments come back in source order, and the list is empty, not null, when there are no
    // argument children.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlFunctionArg.class);
  }

  @Override
  @Nullable
  public JpqlStringLiteral getStringLiteral() {
    // Null when no string literal is a direct child; a string literal inside an argument is not
    // returned, because only direct children are searched.
    return findChildByClass(JpqlStringLiteral.class);
  }
}
