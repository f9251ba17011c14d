package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

/**
 * An element that declares the aliases of a query (the FROM clause).
 */
public interface JpqlAliasHost extends PsiElement {
}
