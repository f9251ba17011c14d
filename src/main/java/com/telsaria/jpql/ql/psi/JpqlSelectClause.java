/*
 * SELECT clause element that lists its items as JpqlSelectItem children.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlSelectClause extends PsiElement {
    @NotNull
    List<JpqlSelectItem> getSelectItemList();
}
