/*
 * Input parameter expression with separate getters for a named and a numeric parameter token, each
 * nullable, while its poly-variant reference narrows the nullable PsiElement reference to a
 * non-null one.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlInputParameterExpression extends JpqlExpression {
    @Nullable
    PsiElement getNamedInputParameter();

    @Nullable
    PsiElement getNumericInputParameter();

    @Override
    @NotNull
    PsiPolyVariantReference getReference();
}
