/*
 * FROM-clause declaration pairing a required entity access with its join expressions, held in a
 * list that may be empty.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlIdentificationVariableDeclaration extends PsiElement {
    @NotNull
    JpqlEntityAccess getEntityAccess();

    @NotNull
    List<JpqlJoinExpression> getJoinExpressionList();
}
