/*
 * ORDER BY clause element that lists its items as JpqlOrderbyItem children.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlOrderbyClause extends PsiElement {
    @NotNull
    List<JpqlOrderbyItem> getOrderbyItemList();
}
