/*
 * PSI interface exposing the type-name segments of a referenced pointcut as a non-null list.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AspectJReferencePointcut extends PsiElement {

  @NotNull
  List<AspectJTypeNameSegment> getTypeNameSegmentList();

}
