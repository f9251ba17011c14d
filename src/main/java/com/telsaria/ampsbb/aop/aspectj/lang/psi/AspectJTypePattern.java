/*
 * Recursive PSI interface that holds annotation patterns, primitive types and type-name segments,
 * and also lists nested type patterns of its own type; all four lists are non-null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AspectJTypePattern extends PsiElement {

  @NotNull
  List<AspectJAnnotationPattern> getAnnotationPatternList();

  @NotNull
  List<AspectJPrimitiveType> getPrimitiveTypeList();

  @NotNull
  List<AspectJTypeNameSegment> getTypeNameSegmentList();

  @NotNull
  List<AspectJTypePattern> getTypePatternList();

}
