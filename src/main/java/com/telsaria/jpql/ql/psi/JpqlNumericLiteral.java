/*
 * Literal expression exposing its underlying numeric token as a PSI element.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlNumericLiteral extends JpqlExpression {
    @NotNull
    PsiElement getNumeric();
}
