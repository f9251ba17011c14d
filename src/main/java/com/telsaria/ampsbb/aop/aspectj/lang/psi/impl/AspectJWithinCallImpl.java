/*
 * PSI node for an AspectJ within-call construct. It wraps its AST node, sends AspectJ visitors to
 * visitWithinCall, and returns its primitive type and type name segment children as lists.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPrimitiveType;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJWithinCall;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJWithinCallImpl extends ASTWrapperPsiElement implements AspectJWithinCall {
  public AspectJWithinCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitWithinCall(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not AspectJ visitors fall back to generic element visiting, so plain PSI
    // walkers still reach this node.
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<AspectJPrimitiveType> getPrimitiveTypeList() {
    // Only direct children are collected, in source order, and the list is empty when there are
    // none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJPrimitiveType.class);
  }

  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

}
