/*
 * Expression node wrapping one required subquery.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;

public interface JpqlExistsExpression extends JpqlExpression {
    @NotNull
    JpqlSubquery getSubquery();
}
