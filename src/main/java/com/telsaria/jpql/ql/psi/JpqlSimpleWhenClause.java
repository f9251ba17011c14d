/*
 * When clause element that exposes its expressions as one list.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlSimpleWhenClause extends PsiElement {
    @NotNull
    List<JpqlExpression> getExpressionList();
}
