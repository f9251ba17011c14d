/*
 * Base of the expression nodes; each one reports a non-null JpqlType.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlExpression extends PsiElement {
    @NotNull
    JpqlType getType();
}
