/*
 * Element wrapping one required expression used as a case operand.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlCaseOperand extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
