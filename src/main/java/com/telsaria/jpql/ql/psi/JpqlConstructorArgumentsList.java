/*
 * Element that holds the arguments of a constructor expression as a list of
 * JpqlConstructorArgument.
 */
package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlConstructorArgumentsList extends PsiElement {
    @NotNull
    List<JpqlConstructorArgument> getConstructorArgumentList();
}
