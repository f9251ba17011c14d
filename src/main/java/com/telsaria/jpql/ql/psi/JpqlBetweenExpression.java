/*
 * Expression node exposing all its operand expressions as a single list.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlBetweenExpression extends JpqlExpression {
    @NotNull
    List<JpqlExpression> getExpressionList();
}
