/*
 * Literal expression giving both its boolean token element and the parsed truth value.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlBooleanLiteral extends JpqlExpression {
    @NotNull
    PsiElement getBoolean();

    boolean getValue();
}
