/*
 * PSI interface with one nullable getter for each kind of child: AND, OR, NOT and parenthesized
 * expressions, a reference pointcut, and the args, this, target, within, bean, execution and
 * annotation-style calls. Callers test the getters against null to find which child a node holds.
 * A parenthesized expression leads back to this type, which lets expressions nest.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface AspectJPointcutExpression extends PsiElement {

  @Nullable
  AspectJAndExpr getAndExpr();

  @Nullable
  AspectJArgsCall getArgsCall();

  @Nullable
  AspectJAtAnnotationCall getAtAnnotationCall();

  @Nullable
  AspectJAtArgsCall getAtArgsCall();

  @Nullable
  AspectJAtTargetCall getAtTargetCall();

  @Nullable
  AspectJAtThisCall getAtThisCall();

  @Nullable
  AspectJAtWithinCall getAtWithinCall();

  @Nullable
  AspectJBeanCall getBeanCall();

  @Nullable
  AspectJExecutionCall getExecutionCall();

  @Nullable
  AspectJNotExpr getNotExpr();

  @Nullable
  AspectJOrExpr getOrExpr();

  @Nullable
  AspectJParenExpr getParenExpr();

  @Nullable
  AspectJReferencePointcut getReferencePointcut();

  @Nullable
  AspectJTargetCall getTargetCall();

  @Nullable
  AspectJThisCall getThisCall();

  @Nullable
  AspectJWithinCall getWithinCall();

}
