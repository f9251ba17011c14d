/*
 * Base class of the expression nodes, supplying a default type of UNKNOWN that the literal
 * subclasses in this package override with DATETIME or NUMERIC.
 */
package com.telsaria.jpql.ql.psi.impl;

import com.telsaria.jpql.ql.psi.JpqlExpression;
import com.telsaria.jpql.ql.psi.JpqlType;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the JPQL expressions; also the PSI of the expressions without an interface of their own
 * (AND/OR, arithmetic, unary sign, IN, simple CASE).
 */
public class JpqlExpressionImpl extends JpqlPsiElementImpl implements JpqlExpression {

  public JpqlExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Literals know their type; anything else depends on the entity model.
   */
  @Override
  @NotNull
  public JpqlType getType() {
    // Returned by every subclass that does not override it, so UNKNOWN means "not determined"
    // rather than an error.
    return JpqlType.UNKNOWN;
  }
}
