/*
 * Wraps the AST node of a bean call. Besides routing AspectJ visitors to visitBeanCall, it exposes
 * the ID token among its children, if there is one.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJBeanCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AspectJBeanCallImpl extends ASTWrapperPsiElement implements AspectJBeanCall {
  public AspectJBeanCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitBeanCall(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public PsiElement getId() {
    // Returns the first direct child whose node type is AspectJTypes.ID, or null when no such
    // child exists, so callers must handle a missing identifier.
    return findChildByType(AspectJTypes.ID);
  }

}
