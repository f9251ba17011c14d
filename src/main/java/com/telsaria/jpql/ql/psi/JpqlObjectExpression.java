/*
 * Expression node built on one required identifier.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;

public interface JpqlObjectExpression extends JpqlExpression {
    @NotNull
    JpqlIdentifier getIdentifier();
}
