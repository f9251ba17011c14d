/*
 * Expression node holding its argument expressions in a single list.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlCoalesceExpression extends JpqlExpression {
    @NotNull
    List<JpqlExpression> getExpressionList();
}
