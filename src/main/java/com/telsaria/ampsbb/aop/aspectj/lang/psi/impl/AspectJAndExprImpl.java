/*
 * PSI element for an AND expression in the AspectJ tree. It wraps one AST node and has no child
 * accessors, so its only behaviour is sending visitors to visitAndExpr.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAndExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJAndExprImpl extends ASTWrapperPsiElement implements AspectJAndExpr {
  public AspectJAndExprImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitAndExpr(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only AspectJ visitors get the typed callback; any other visitor falls through to the base
    // wrapper's handling.
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

}
