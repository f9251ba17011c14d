/*
 * Designator-expression PSI interface exposing one method pattern child, which may be null.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import org.jetbrains.annotations.Nullable;

public interface AspectJExecutionCall extends AspectJDesignatorExpr {

  @Nullable
  AspectJMethodPattern getMethodPattern();

}
