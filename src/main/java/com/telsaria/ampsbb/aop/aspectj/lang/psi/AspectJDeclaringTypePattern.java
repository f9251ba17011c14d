/*
 * Marker PSI element interface with no members beyond PsiElement.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

public interface AspectJDeclaringTypePattern extends PsiElement {

}
