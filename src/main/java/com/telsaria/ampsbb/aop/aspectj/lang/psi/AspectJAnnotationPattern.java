/*
 * PSI element interface exposing its type-name segment children and nested type pattern children
 * as non-null lists.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AspectJAnnotationPattern extends PsiElement {

  @NotNull
  List<AspectJTypeNameSegment> getTypeNameSegmentList();

  @NotNull
  List<AspectJTypePattern> getTypePatternList();

}
