/*
 * Interface over the WHERE clause node, giving its condition as a single expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * WHERE condition; null when the condition is missing.
 */
public interface JpqlWhereClause extends PsiElement {
    @Nullable
    JpqlExpression getExpression();
}
