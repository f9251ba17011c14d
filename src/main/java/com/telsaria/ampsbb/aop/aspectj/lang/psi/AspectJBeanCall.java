/*
 * Designator-expression PSI interface whose only accessor returns its id element, which may be
 * null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface AspectJBeanCall extends AspectJDesignatorExpr {

  @Nullable
  PsiElement getId();

}
