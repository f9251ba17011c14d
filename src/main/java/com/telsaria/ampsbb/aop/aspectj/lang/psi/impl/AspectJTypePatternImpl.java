/*
 * PSI element for a type pattern, which may hold annotation patterns, primitive types, type-name
 * segments and further nested type patterns as direct children. Each list getter filters the
 * direct children by one interface and returns them in source order, or an empty list when there
 * are none. A caller rebuilding a pattern therefore reads all four lists, and it recurses into
 * getTypePatternList to handle nesting.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJAnnotationPattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJPrimitiveType;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypePattern;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AspectJTypePatternImpl extends ASTWrapperPsiElement implements AspectJTypePattern {

  public AspectJTypePatternImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull AspectJVisitor visitor) {
    visitor.visitTypePattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only AspectJ visitors reach visitTypePattern; every other visitor gets the base element's
    // generic visit.
    if (visitor instanceof AspectJVisitor) {
      accept((AspectJVisitor) visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Returns annotation-pattern children in source order; for example, a pattern with two
   * annotation children gives a two-element list.
   */
  @Override
  @NotNull
  public List<AspectJAnnotationPattern> getAnnotationPatternList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJAnnotationPattern.class);
  }

  /**
   * Direct primitive-type children only; the result is empty when the pattern is written with
   * named types.
   */
  @Override
  @NotNull
  public List<AspectJPrimitiveType> getPrimitiveTypeList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJPrimitiveType.class);
  }

  /**
   * Direct type-name-segment children only, so segments belonging to a nested type pattern appear
   * in that child's list, not here.
   */
  @Override
  @NotNull
  public List<AspectJTypeNameSegment> getTypeNameSegmentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypeNameSegment.class);
  }

  /**
   * Returns nested type patterns among the direct children, which makes the structure recursive.
   * Grandchildren are not included, so walking a deep pattern means calling this again on each
   * result until the lists come back empty.
   */
  @Override
  @NotNull
  public List<AspectJTypePattern> getTypePatternList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, AspectJTypePattern.class);
  }

}
