/*
 * PSI interface whose single getter returns the enclosed pointcut expression and never returns
 * null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface AspectJParenExpr extends PsiElement {

  @NotNull
  AspectJPointcutExpression getPointcutExpression();

}
