/*
 * Field list of an insert, given as the identifiers it names.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlInsertFields extends PsiElement {
    @NotNull
    List<JpqlIdentifier> getIdentifierList();
}
