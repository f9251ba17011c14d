/*
 * Wraps the AST node of a method FQN pattern and has no typed child accessors. Its only behaviour
 * is visitor dispatch: AspectJ visitors go to visitMethodFqnPattern and any other visitor goes to
 * the base element.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodFqnPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJMethodFqnPatternImpl extends ASTWrapperPsiElement implements AspectJMethodFqnPattern {
  public AspectJMethodFqnPatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitMethodFqnPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

}
