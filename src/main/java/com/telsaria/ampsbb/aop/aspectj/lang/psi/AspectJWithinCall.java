/*
 * Within-designator node exposing its primitive-type and type-name-segment children as lists that
 * are annotated never null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AspectJWithinCall extends AspectJDesignatorExpr {

  @NotNull
  List<AspectJPrimitiveType> getPrimitiveTypeList();

  @NotNull
  List<AspectJTypeNameSegment> getTypeNameSegmentList();

}
