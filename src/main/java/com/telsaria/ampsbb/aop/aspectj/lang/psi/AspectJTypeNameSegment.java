/*
 * PSI interface whose getter returns the segment's id element, which is never null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface AspectJTypeNameSegment extends PsiElement {

  @NotNull
  PsiElement getId();

}
