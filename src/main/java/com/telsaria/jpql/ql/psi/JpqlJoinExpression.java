/*
 * Join expression node whose join spec is always present, while the alias declaration, entity
 * access, join condition and reference expression are each nullable and must be null-checked.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlJoinExpression extends JpqlExpression {
    @Nullable
    JpqlAliasDeclaration getAliasDeclaration();

    @Nullable
    JpqlEntityAccess getEntityAccess();

    @Nullable
    JpqlJoinCondition getJoinCondition();

    @NotNull
    JpqlJoinSpec getJoinSpec();

    @Nullable
    JpqlReferenceExpression getReferenceExpression();
}
