/*
 * Both operands come in one list, the condition first and the result second.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * WHEN condition THEN result, in source order.
 */
public interface JpqlWhenClause extends PsiElement {
    @NotNull
    List<JpqlExpression> getExpressionList();
}
