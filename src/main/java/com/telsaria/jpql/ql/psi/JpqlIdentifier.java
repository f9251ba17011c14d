/*
 * Named identifier element: getName never returns null, setName returns a non-null element, the
 * raw id token may be null, and its poly-variant reference, when present, can resolve to several
 * targets.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlIdentifier extends JpqlNamedElement {
    @Nullable
    PsiElement getId();

    @NotNull
    PsiElement setName(@NotNull String name);

    @Override
    @NotNull
    String getName();

    @Override
    @Nullable
    PsiPolyVariantReference getReference();
}
