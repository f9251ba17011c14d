/*
 * PSI interface with four optional children, annotation, formals, modifiers and throws patterns,
 * whose getters may each return null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface AspectJMethodPattern extends PsiElement {

  @Nullable
  AspectJAnnotationPattern getAnnotationPattern();

  @Nullable
  AspectJFormalsPattern getFormalsPattern();

  @Nullable
  AspectJMethodModifiersPattern getMethodModifiersPattern();

  @Nullable
  AspectJThrowsPattern getThrowsPattern();

}
