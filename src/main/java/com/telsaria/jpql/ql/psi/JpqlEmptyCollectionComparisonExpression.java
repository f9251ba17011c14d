/*
 * Expression node built on one required reference expression.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;

public interface JpqlEmptyCollectionComparisonExpression extends JpqlExpression {
    @NotNull
    JpqlReferenceExpression getReferenceExpression();
}
