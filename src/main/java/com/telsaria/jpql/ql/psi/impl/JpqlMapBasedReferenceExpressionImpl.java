/*
 * Represents a map operation on a reference expression; the operation is not held in a child of
 * its own but read from the type of the node's first child, and the operand is the first direct
 * reference-expression child.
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
 * PSI of the MAP_BASED_REFERENCE_EXPRESSION node.
 */
@SuppressWarnings("unused")
public class JpqlMapBasedReferenceExpressionImpl extends JpqlExpressionImpl implements JpqlMapBasedReferenceExpression {

  public JpqlMapBasedReferenceExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public JpqlReferenceExpression getReferenceExpression() {
    return findNotNullChildByClass(JpqlReferenceExpression.class);
  }

  @Override
  @NotNull
  public JpqlElementType getMapOperationType() {
    // The first AST child, whether token or composite, decides the result; its element type is
    // cast to JpqlElementType.
    return (JpqlElementType) getNode().getFirstChildNode().getElementType();
  }
}
