/*
 * One ordering item wrapping a required expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlOrderbyItem extends PsiElement {
    @NotNull
    JpqlExpression getExpression();
}
