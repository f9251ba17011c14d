/*
 * Declaration listed by a FROM clause, pairing a required alias declaration with a required
 * reference expression.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlCollectionMemberDeclaration extends PsiElement {
    @NotNull
    JpqlAliasDeclaration getAliasDeclaration();

    @NotNull
    JpqlReferenceExpression getReferenceExpression();
}
