/*
 * Wraps a method-pattern node and exposes its optional parts: the annotation, modifiers, formals
 * and throws patterns, each looked up as the first direct child of that type. AspectJ visitors
 * reach visitMethodPattern. The execution-call element reaches this element through its
 * getMethodPattern.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAnnotationPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJFormalsPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodModifiersPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJThrowsPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AspectJMethodPatternImpl extends ASTWrapperPsiElement implements AspectJMethodPattern {
  public AspectJMethodPatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitMethodPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public AspectJAnnotationPattern getAnnotationPattern() {
    // Each getter searches the children separately on every call and returns null when that part
    // is absent, so callers must null-check each result. For example, a node with no
    // throws-pattern child yields null from getThrowsPattern, while the other getters are
    // unaffected.
    return findChildByClass(AspectJAnnotationPattern.class);
  }

  @Override
  @Nullable
  public AspectJFormalsPattern getFormalsPattern() {
    // Returns the first formals pattern directly below this node; formals patterns nested inside
    // it are reached through its own getFormalsPatternList.
    return findChildByClass(AspectJFormalsPattern.class);
  }

  @Override
  @Nullable
  public AspectJMethodModifiersPattern getMethodModifiersPattern() {
    return findChildByClass(AspectJMethodModifiersPattern.class);
  }

  @Override
  @Nullable
  public AspectJThrowsPattern getThrowsPattern() {
    // If more than one throws-pattern child were present, only the first in source order would be
    // returned.
    return findChildByClass(AspectJThrowsPattern.class);
  }

}
