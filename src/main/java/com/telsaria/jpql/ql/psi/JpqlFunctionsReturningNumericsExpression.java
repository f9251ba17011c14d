/*
 * Expression node in which both the nested expression and the identifier are nullable.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.Nullable;

public interface JpqlFunctionsReturningNumericsExpression extends JpqlExpression {
    @Nullable
    JpqlExpression getExpression();

    @Nullable
    JpqlIdentifier getIdentifier();
}
