/*
 * Limit clause element wrapping one required expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlLimitClause extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
