/*
 * Wraps the AST node of an args call and dispatches AspectJ visitors to visitArgsCall. It also
 * lists the primitive types and the type-name segments found among its direct children.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJArgsCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPrimitiveType;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJArgsCallImpl extends ASTWrapperPsiElement implements AspectJArgsCall {
  public AspectJArgsCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitArgsCall(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The instanceof check lets generic platform visitors still walk this node, while AspectJ
    // visitors reach the specific callback.
    if (visitor instanceof AspectJVisitor) accept((AspectJVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<AspectJPrimitiveType> getPrimitiveTypeList() {
    // Primitive types and type-name segments are gathered in two separate scans, so the order
    // between the two kinds is not kept. A node with neither kind of child yields two empty lists.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJPrimitiveType.class);
  }

  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

}
