/*
 * GROUP BY clause element that lists its items as JpqlGroupbyItem children.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlGroupbyClause extends PsiElement {
    @NotNull
    List<JpqlGroupbyItem> getGroupbyItemList();
}
