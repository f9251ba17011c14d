/*
 * Clause of a delete statement holding one required entity access.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlDeleteClause extends PsiElement {
    @NotNull
    JpqlEntityAccess getEntityAccess();
}
