/*
 * Reference expression that wraps another reference expression and reports its map operation as a
 * JpqlElementType.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;

public interface JpqlMapBasedReferenceExpression extends JpqlReferenceExpression {
    @NotNull
    JpqlReferenceExpression getReferenceExpression();

    @NotNull
    JpqlElementType getMapOperationType();
}
