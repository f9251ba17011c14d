/*
 * Wraps a formals-pattern node, which can hold further formals patterns as direct children along
 * with a type pattern. Visitors are dispatched to visitFormalsPattern, and the two getters read
 * those children.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJFormalsPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypePattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AspectJFormalsPatternImpl extends ASTWrapperPsiElement implements AspectJFormalsPattern {
  public AspectJFormalsPatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitFormalsPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<AspectJFormalsPattern> getFormalsPatternList() {
    // Lists only the formals patterns directly below this one, not this element itself or deeper
    // descendants. Walking a nested structure therefore means calling this again on each result.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJFormalsPattern.class);
  }

  @Override
  @Nullable
  public AspectJTypePattern getTypePattern() {
    // Returns null when no type pattern sits directly under this node; if several do, only the
    // first is returned.
    return findChildByClass(AspectJTypePattern.class);
  }

}
