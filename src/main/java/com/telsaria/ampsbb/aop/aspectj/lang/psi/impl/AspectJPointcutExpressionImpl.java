/*
 * Represents one pointcut expression node and gives typed access to whatever it was parsed into.
 * That may be a boolean form (and, or, not, parentheses), a designator call such as execution,
 * args, within, this, target, bean or one of their @-forms, or a reference to a named pointcut.
 * Each getter scans only this node's direct children for the first one implementing the requested
 * interface and returns null when there is none, so callers must null-check every result. The
 * class holds no fields, so each call re-reads the current children and reflects later edits to
 * the tree.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAndExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJArgsCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAtAnnotationCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAtArgsCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAtTargetCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAtThisCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAtWithinCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJBeanCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJExecutionCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJNotExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJOrExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJParenExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPointcutExpression;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJReferencePointcut;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTargetCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJThisCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJWithinCall;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AspectJPointcutExpressionImpl extends ASTWrapperPsiElement implements AspectJPointcutExpression {

  public AspectJPointcutExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitPointcutExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // An AspectJVisitor gets visitPointcutExpression, and any other visitor gets the base
    // element's generic visit.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Null whenever no direct child is an AspectJAndExpr, for example when this expression holds
   * just a single designator call.
   */
  @Override
  @Nullable
  public AspectJAndExpr getAndExpr() {
    return findChildByClass(AspectJAndExpr.class);
  }

  /**
   * findChildByClass looks one level down only, so an args call nested inside an and-combination
   * is not found from here.
   */
  @Override
  @Nullable
  public AspectJArgsCall getArgsCall() {
    return findChildByClass(AspectJArgsCall.class);
  }

  @Override
  @Nullable
  public AspectJAtAnnotationCall getAtAnnotationCall() {
    return findChildByClass(AspectJAtAnnotationCall.class);
  }

  @Override
  @Nullable
  public AspectJAtArgsCall getAtArgsCall() {
    return findChildByClass(AspectJAtArgsCall.class);
  }

  @Override
  @Nullable
  public AspectJAtTargetCall getAtTargetCall() {
    return findChildByClass(AspectJAtTargetCall.class);
  }

  @Override
  @Nullable
  public AspectJAtThisCall getAtThisCall() {
    return findChildByClass(AspectJAtThisCall.class);
  }

  @Override
  @Nullable
  public AspectJAtWithinCall getAtWithinCall() {
    return findChildByClass(AspectJAtWithinCall.class);
  }

  /**
   * Like the other designator getters, this returns the first matching child and ignores any later
   * ones.
   */
  @Override
  @Nullable
  public AspectJBeanCall getBeanCall() {
    return findChildByClass(AspectJBeanCall.class);
  }

  @Override
  @Nullable
  public AspectJExecutionCall getExecutionCall() {
    return findChildByClass(AspectJExecutionCall.class);
  }

  /**
   * A negation comes back as its own AspectJNotExpr element; whatever it negates is reached
   * through that element, not through this one.
   */
  @Override
  @Nullable
  public AspectJNotExpr getNotExpr() {
    return findChildByClass(AspectJNotExpr.class);
  }

  @Override
  @Nullable
  public AspectJOrExpr getOrExpr() {
    return findChildByClass(AspectJOrExpr.class);
  }

  /**
   * A parenthesised child is returned here; the expression inside it is reached through
   * AspectJParenExpr.getPointcutExpression.
   */
  @Override
  @Nullable
  public AspectJParenExpr getParenExpr() {
    return findChildByClass(AspectJParenExpr.class);
  }

  /**
   * Returns the named-pointcut reference child, or null when the expression is built from calls or
   * operators instead.
   */
  @Override
  @Nullable
  public AspectJReferencePointcut getReferencePointcut() {
    return findChildByClass(AspectJReferencePointcut.class);
  }

  @Override
  @Nullable
  public AspectJTargetCall getTargetCall() {
    return findChildByClass(AspectJTargetCall.class);
  }

  @Override
  @Nullable
  public AspectJThisCall getThisCall() {
    return findChildByClass(AspectJThisCall.class);
  }

  /**
   * The last of the typed lookups; if no getter returns non-null, this expression has no child of
   * any listed kind.
   */
  @Override
  @Nullable
  public AspectJWithinCall getWithinCall() {
    return findChildByClass(AspectJWithinCall.class);
  }

}
