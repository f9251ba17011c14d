/*
 * Delete statement element made of a required delete clause and a where clause that is null when
 * absent.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlDeleteStatement extends PsiElement {
    @NotNull
    JpqlDeleteClause getDeleteClause();

    @Nullable
    JpqlWhereClause getWhereClause();
}
