/*
 * Expression node whose reference expression and argument list are both nullable, so callers must
 * check each one.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.Nullable;

public interface JpqlConstructorExpression extends JpqlExpression {
    @Nullable
    JpqlConstructorArgumentsList getConstructorArgumentsList();

    @Nullable
    JpqlReferenceExpression getReferenceExpression();
}
