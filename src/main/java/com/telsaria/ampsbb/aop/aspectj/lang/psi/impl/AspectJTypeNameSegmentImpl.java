/*
 * PSI element for one segment of a type name. It builds on AspectJTypeNameSegmentMixin rather than
 * the plain AST wrapper, so any inherited behaviour beyond the base element comes from that class.
 * Here it adds only visitor dispatch and access to the segment's identifier token.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegmentMixin;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJTypeNameSegmentImpl extends AspectJTypeNameSegmentMixin implements AspectJTypeNameSegment {

  public AspectJTypeNameSegmentImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitTypeNameSegment(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The fallback to super.accept goes through the mixin, so plain visitors get whatever that
    // class's accept does.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Looks up the ID token by element type among the direct children and treats it as required, so
   * a segment node built without one fails here instead of returning null.
   */
  @Override
  @NotNull
  public PsiElement getId() {
    return findNotNullChildByType(AspectJTypes.ID);
  }

}
