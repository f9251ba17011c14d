/*
 * PSI element for a throws pattern in a method signature, exposing its type-name segment children
 * as a list alongside two-level visitor dispatch.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJThrowsPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJThrowsPatternImpl extends ASTWrapperPsiElement implements AspectJThrowsPattern {

  public AspectJThrowsPatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitThrowsPattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // An AspectJVisitor gets visitThrowsPattern, and any other visitor gets the inherited generic
    // element visit.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Gathers direct AspectJTypeNameSegment children in source order, so segments nested under other
   * children are not included. With no segments it returns an empty list rather than null.
   */
  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

}
