/*
 * One tuple of values to insert, listed as JpqlInsertValue elements.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlInsertTuple extends PsiElement {
    @NotNull
    List<JpqlInsertValue> getInsertValueList();
}
