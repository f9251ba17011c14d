/*
 * Case-operand node that wraps one expression and adds nothing else.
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
 * PSI of the CASE_OPERAND node.
 */
@SuppressWarnings("unused")
public class JpqlCaseOperandImpl extends JpqlPsiElementImpl implements JpqlCaseOperand {

  public JpqlCaseOperandImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlExpression getExpression() {
    // Takes the first direct expression child and declares it non-null, so callers need no null
    // check.
    return findNotNullChildByClass(JpqlExpression.class);
  }
}
