/*
 * Declaration element that has only a required reference expression and, unlike
 * JpqlCollectionMemberDeclaration, no alias.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JpqlDerivedCollectionMemberDeclaration extends PsiElement {
    @NotNull
    JpqlReferenceExpression getReferenceExpression();
}
