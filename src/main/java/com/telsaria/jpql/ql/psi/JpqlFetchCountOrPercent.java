/*
 * Child of a fetch clause wrapping one required expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlFetchCountOrPercent extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
