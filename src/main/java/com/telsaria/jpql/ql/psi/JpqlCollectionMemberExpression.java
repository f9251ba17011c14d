/*
 * Expression node holding its operand expressions in one list, plus an identifier that may be
 * null.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlCollectionMemberExpression extends JpqlExpression {
    @NotNull
    List<JpqlExpression> getExpressionList();

    @Nullable
    JpqlIdentifier getIdentifier();
}
