/*
 * One argument of a function invocation, wrapping a required expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlFunctionArg extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
