/*
 * PSI element for an at-within call. AspectJ visitors are sent to visitAtWithinCall, and two
 * getters read the primitive types and type-name segments found directly under the node.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAtWithinCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPrimitiveType;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJAtWithinCallImpl extends ASTWrapperPsiElement implements AspectJAtWithinCall {
  public AspectJAtWithinCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitAtWithinCall(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The branch picks between the AspectJ-specific callback and the generic one, so tree walkers
    // that know nothing of AspectJ still traverse this node.
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<AspectJPrimitiveType> getPrimitiveTypeList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJPrimitiveType.class);
  }

  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    // Segments are returned in source order from a fresh scan of the immediate children. Deeper
    // descendants are skipped, and the result is empty when none match.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

}
