/*
 * One grouping item, held as an identifier or as a reference expression; either getter may return
 * null, so callers check both.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface JpqlGroupbyItem extends PsiElement {
    @Nullable
    JpqlIdentifier getIdentifier();

    @Nullable
    JpqlReferenceExpression getReferenceExpression();
}
