/*
 * Select clause element holding a single required expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlSimpleSelectClause extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
