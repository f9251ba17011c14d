/*
 * Exposes the quoted token underlying a string literal expression, declared non-null.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A quoted string literal.
 */
public interface JpqlStringLiteral extends JpqlExpression {
    @NotNull
    PsiElement getString();
}
