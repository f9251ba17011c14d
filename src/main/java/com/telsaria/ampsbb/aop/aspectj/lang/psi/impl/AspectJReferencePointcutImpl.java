/*
 * PSI element for a reference to a named pointcut, whose content is a run of type-name segment
 * children. Besides visitor dispatch, it offers a single accessor that returns those segments as a
 * list in source order.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJReferencePointcut;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJReferencePointcutImpl extends ASTWrapperPsiElement implements AspectJReferencePointcut {

  public AspectJReferencePointcutImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitReferencePointcut(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Collects only direct AspectJTypeNameSegment children in document order; for instance, three
   * segment children give a three-element list. The list is empty, never null, when there are
   * none, and deeper descendants are not included.
   */
  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

}
