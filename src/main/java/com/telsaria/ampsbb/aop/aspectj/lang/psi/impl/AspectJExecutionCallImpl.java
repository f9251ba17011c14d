/*
 * PSI element for an execution call. It sends AspectJ visitors to visitExecutionCall and hands out
 * the method pattern nested directly inside it.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJExecutionCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AspectJExecutionCallImpl extends ASTWrapperPsiElement implements AspectJExecutionCall {
  public AspectJExecutionCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitExecutionCall(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public AspectJMethodPattern getMethodPattern() {
    // findChildByClass returns the first direct child implementing AspectJMethodPattern, or null
    // if there is none. A second such child would be ignored.
    return findChildByClass(AspectJMethodPattern.class);
  }

}
