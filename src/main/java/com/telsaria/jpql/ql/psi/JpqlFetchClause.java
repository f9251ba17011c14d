/*
 * Clause element holding a required count-or-percent child, which in turn wraps the expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlFetchClause extends PsiElement {
    @NotNull
    JpqlFetchCountOrPercent getFetchCountOrPercent();
}
