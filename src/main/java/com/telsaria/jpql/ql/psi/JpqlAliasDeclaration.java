/*
 * Element declaring an alias: it has a required identifier, can be renamed through setName, and
 * may point to a referenced element; both the name identifier and the referenced element can be
 * null.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlAliasDeclaration extends JpqlNameIdentifierOwner {
    @NotNull
    JpqlIdentifier getIdentifier();

    @NotNull
    PsiElement setName(@NotNull String name);

    @NotNull
    String getName();

    @Nullable
    PsiElement getReferencedElement();

    @Override
    @Nullable
    PsiElement getNameIdentifier();
}
