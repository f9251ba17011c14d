/*
 * Accessors of a subquery: the simple select clause is declared always present, while FROM and
 * WHERE may be null and need checking.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parenthesized subquery: SELECT ... FROM ... [WHERE ...] [GROUP BY ...] [HAVING ...].
 */
public interface JpqlSubquery extends JpqlExpression {
    @NotNull
    JpqlSimpleSelectClause getSimpleSelectClause();

    @Nullable
    JpqlFromClause getFromClause();

    @Nullable
    JpqlWhereClause getWhereClause();
}
