/*
 * Parenthesized expression whose inner expression may be null.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.Nullable;

public interface JpqlParenExpression extends JpqlExpression {
    @Nullable
    JpqlExpression getExpression();
}
