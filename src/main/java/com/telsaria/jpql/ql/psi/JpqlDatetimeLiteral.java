/*
 * Literal expression exposing its underlying datetime token as a PSI element.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlDatetimeLiteral extends JpqlExpression {
    @NotNull
    PsiElement getDatetime();
}
