/*
 * Single insert value wrapping one required expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlInsertValue extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
