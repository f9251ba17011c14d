/*
 * Expression node holding its argument expressions in one list.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlNullifExpression extends JpqlExpression {
    @NotNull
    List<JpqlExpression> getExpressionList();
}
