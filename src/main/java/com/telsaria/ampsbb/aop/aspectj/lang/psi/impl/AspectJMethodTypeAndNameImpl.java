/*
 * Wraps one parsed AST node as the PSI element for a method's type-and-name part and exposes no
 * child accessors. Its only behaviour is two-level visitor dispatch: an AspectJ visitor reaches
 * visitMethodTypeAndName, and any other visitor gets the base element's generic handling.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodTypeAndName;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJMethodTypeAndNameImpl extends ASTWrapperPsiElement implements AspectJMethodTypeAndName {

  public AspectJMethodTypeAndNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitMethodTypeAndName(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The runtime check lets ordinary PsiElementVisitors walk this tree without knowing the
    // AspectJ types.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

}
