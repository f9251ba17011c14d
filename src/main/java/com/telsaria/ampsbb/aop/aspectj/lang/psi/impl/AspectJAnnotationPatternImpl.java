/*
 * Wraps an annotation-pattern node from the AspectJ syntax tree and sends AspectJ visitors to
 * visitAnnotationPattern. Its type-name segments and type patterns are returned as lists, read
 * again from the node's direct children on each call.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAnnotationPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypePattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJAnnotationPatternImpl extends ASTWrapperPsiElement implements AspectJAnnotationPattern {
  public AspectJAnnotationPatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitAnnotationPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    // Scans direct children only, in source order. Segments nested deeper in the tree are not
    // included, and the result is an empty list rather than null when none exist.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

  @Override
  @NotNull
  public List<AspectJTypePattern> getTypePatternList() {
    // Uses the same direct-child scan for type patterns, so each call walks the children again
    // instead of reusing an earlier result.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypePattern.class);
  }

}
