/*
 * PSI element for the return-type pattern of a method signature, with no child accessors here;
 * visitors reach it through a two-level accept.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJReturnTypePattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJReturnTypePatternImpl extends ASTWrapperPsiElement implements AspectJReturnTypePattern {

  public AspectJReturnTypePatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitReturnTypePattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The cast is guarded by instanceof, so an AspectJVisitor gets visitReturnTypePattern and any
    // other visitor gets the inherited generic visit.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

}
