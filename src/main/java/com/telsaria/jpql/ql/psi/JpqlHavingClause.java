/*
 * Clause element wrapping one required condition expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlHavingClause extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
