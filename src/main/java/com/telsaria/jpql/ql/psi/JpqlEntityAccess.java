/*
 * Element naming an entity by a required identifier, with an optional alias declaration; delete
 * clauses, identification variable declarations and joins use it.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlEntityAccess extends PsiElement {
    @Nullable
    JpqlAliasDeclaration getAliasDeclaration();

    @NotNull
    JpqlIdentifier getIdentifier();
}
