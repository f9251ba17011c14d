/*
 * Expression node exposing a single nested expression, which may be null.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.Nullable;

public interface JpqlAggregateExpression extends JpqlExpression {
    @Nullable
    JpqlExpression getExpression();
}
