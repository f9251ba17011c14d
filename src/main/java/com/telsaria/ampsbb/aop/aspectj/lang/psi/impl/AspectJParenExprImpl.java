/*
 * PSI element for a parenthesised pointcut expression, giving AspectJ visitors a typed entry point
 * and callers the enclosed expression.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJParenExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPointcutExpression;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJParenExprImpl extends ASTWrapperPsiElement implements AspectJParenExpr {

  public AspectJParenExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitParenExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-AspectJ visitors take the inherited path, so they see this node only as a generic
    // element.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Returns the first direct child that is an AspectJPointcutExpression. Unlike the nullable
   * lookups on the expression element, this one treats the inner expression as required and does
   * not return null, so a tree missing it fails here.
   */
  @Override
  @NotNull
  public AspectJPointcutExpression getPointcutExpression() {
    return findNotNullChildByClass(AspectJPointcutExpression.class);
  }

}
