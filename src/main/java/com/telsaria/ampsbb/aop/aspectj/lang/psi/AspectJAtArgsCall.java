/*
 * Designator-expression PSI interface that exposes non-null lists of its primitive-type children
 * and its type-name-segment children.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AspectJAtArgsCall extends AspectJDesignatorExpr {

  @NotNull
  List<AspectJPrimitiveType> getPrimitiveTypeList();

  @NotNull
  List<AspectJTypeNameSegment> getTypeNameSegmentList();

}
