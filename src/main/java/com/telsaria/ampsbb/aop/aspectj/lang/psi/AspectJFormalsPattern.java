/*
 * Recursive PSI interface that lists nested formals patterns of its own type as a non-null list
 * and may also hold a single type pattern.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AspectJFormalsPattern extends PsiElement {

  @NotNull
  List<AspectJFormalsPattern> getFormalsPatternList();

  @Nullable
  AspectJTypePattern getTypePattern();

}
