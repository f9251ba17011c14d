/*
 * One item of an IN list, holding an expression or an identifier; either getter may return null.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JpqlInItem extends PsiElement {
    @Nullable
    JpqlExpression getExpression();

    @Nullable
    JpqlIdentifier getIdentifier();
}
