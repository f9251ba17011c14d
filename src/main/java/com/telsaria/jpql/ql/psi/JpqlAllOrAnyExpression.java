/*
 * Expression node wrapping one required subquery.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;

public interface JpqlAllOrAnyExpression extends JpqlExpression {
    @NotNull
    JpqlSubquery getSubquery();
}
