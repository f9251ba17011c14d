/*
 * PSI element for a this designator call, whose argument is made up of primitive-type and
 * type-name-segment children. Besides visitor dispatch, two list getters each collect one kind of
 * child, so a caller reading the argument consults both lists.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPrimitiveType;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJThisCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJThisCallImpl extends ASTWrapperPsiElement implements AspectJThisCall {

  public AspectJThisCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitThisCall(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A plain PsiElementVisitor skips the typed visitThisCall and receives the base element's
    // generic visit.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Returns only direct primitive-type children in source order, or an empty list when the
   * argument is made of type-name segments instead.
   */
  @Override
  @NotNull
  public List<AspectJPrimitiveType> getPrimitiveTypeList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJPrimitiveType.class);
  }

  /**
   * Returns direct type-name-segment children in source order; for example, two segment children
   * give a two-element list. The result is empty, not null, when there are none.
   */
  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

}
