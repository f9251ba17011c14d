/*
 * Wraps the AST node of an at-annotation call so that AspectJ visitors land in
 * visitAtAnnotationCall. It gives typed access to the primitive types and the type-name segments
 * directly under the node.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAtAnnotationCall;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPrimitiveType;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJAtAnnotationCallImpl extends ASTWrapperPsiElement implements AspectJAtAnnotationCall {
  public AspectJAtAnnotationCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The generic accept below calls this once the visitor is known to be an AspectJVisitor; code
   * that already holds such a visitor can also call it directly.
   */
  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitAtAnnotationCall(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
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
    // Only immediate children count. A segment nested inside another child element does not appear
    // in this list, and the list is empty, not null, when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

}
