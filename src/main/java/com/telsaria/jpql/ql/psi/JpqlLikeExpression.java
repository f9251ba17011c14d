/*
 * Expression node holding its operand expressions in one list.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlLikeExpression extends JpqlExpression {
    @NotNull
    List<JpqlExpression> getExpressionList();
}
