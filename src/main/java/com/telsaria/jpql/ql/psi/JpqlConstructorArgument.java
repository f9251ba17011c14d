/*
 * One argument inside a JpqlConstructorArgumentsList: a required expression with an alias
 * declaration that may be null.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlConstructorArgument extends PsiElement {
    @Nullable
    JpqlAliasDeclaration getAliasDeclaration();

    @NotNull
    JpqlExpression getExpression();
}
