/*
 * Null-comparison expression node built on one required expression.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;

public interface JpqlNullComparisonExpression extends JpqlExpression {
    @NotNull
    JpqlExpression getExpression();
}
