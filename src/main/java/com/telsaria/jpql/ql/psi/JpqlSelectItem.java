/*
 * One selected item: a required expression with an alias declaration that is null when absent.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlSelectItem extends PsiElement {
    @Nullable
    JpqlAliasDeclaration getAliasDeclaration();

    @NotNull
    JpqlExpression getExpression();
}
