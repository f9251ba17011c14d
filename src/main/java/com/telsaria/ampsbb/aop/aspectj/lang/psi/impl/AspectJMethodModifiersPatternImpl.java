/*
 * Wraps a method-modifiers-pattern node without child accessors. Its only logic is visitor
 * dispatch, sending AspectJ visitors to visitMethodModifiersPattern and leaving all other visitors
 * to the base wrapper.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodModifiersPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJMethodModifiersPatternImpl extends ASTWrapperPsiElement implements AspectJMethodModifiersPattern {
  public AspectJMethodModifiersPatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitMethodModifiersPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The typed overload is chosen only for AspectJ visitors; generic visitors still see this node
    // through the base accept.
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

}
