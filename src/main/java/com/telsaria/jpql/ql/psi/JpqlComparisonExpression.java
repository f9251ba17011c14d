/*
 * Expression node with a list of operand expressions and a required operator given as a
 * JpqlTokenType.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlComparisonExpression extends JpqlExpression {
    @NotNull
    List<JpqlExpression> getExpressionList();

    @NotNull
    JpqlTokenType getOperator();
}
