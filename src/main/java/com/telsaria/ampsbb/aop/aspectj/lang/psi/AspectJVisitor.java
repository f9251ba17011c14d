/*
 * Visits AspectJ PSI nodes, with each visit method forwarding to a more general one. The
 * designator calls go to visitDesignatorExpr, all other node kinds go to visitPsiElement, and
 * visitPsiElement ends in the platform's visitElement. A subclass can therefore override at the
 * level it needs, for example overriding visitDesignatorExpr alone to handle every designator kind
 * at once.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation of visitor for AspectJ PSI.
 *
 * @see com.intellij.psi.PsiElementVisitor
 */
public class AspectJVisitor extends PsiElementVisitor {
  public void visitAndExpr(@NotNull AspectJAndExpr o) {
    visitPsiElement(o);
  }

  public void visitAnnotationPattern(@NotNull AspectJAnnotationPattern o) {
    visitPsiElement(o);
  }

  /**
   * Forwards to visitDesignatorExpr, so an override of that method also sees args calls, unless a
   * subclass overrides this method without calling super.
   */
  public void visitArgsCall(@NotNull AspectJArgsCall o) {
    visitDesignatorExpr(o);
  }

  public void visitAtAnnotationCall(@NotNull AspectJAtAnnotationCall o) {
    visitDesignatorExpr(o);
  }

  public void visitAtArgsCall(@NotNull AspectJAtArgsCall o) {
    visitDesignatorExpr(o);
  }

  public void visitAtTargetCall(@NotNull AspectJAtTargetCall o) {
    visitDesignatorExpr(o);
  }

  public void visitAtThisCall(@NotNull AspectJAtThisCall o) {
    visitDesignatorExpr(o);
  }

  public void visitAtWithinCall(@NotNull AspectJAtWithinCall o) {
    visitDesignatorExpr(o);
  }

  public void visitBeanCall(@NotNull AspectJBeanCall o) {
    visitDesignatorExpr(o);
  }

  public void visitExecutionCall(@NotNull AspectJExecutionCall o) {
    visitDesignatorExpr(o);
  }

  public void visitFormalsPattern(@NotNull AspectJFormalsPattern o) {
    visitPsiElement(o);
  }

  public void visitMethodFqnPattern(@NotNull AspectJMethodFqnPattern o) {
    visitPsiElement(o);
  }

  public void visitMethodModifiersPattern(@NotNull AspectJMethodModifiersPattern o) {
    visitPsiElement(o);
  }

  public void visitMethodPattern(@NotNull AspectJMethodPattern o) {
    visitPsiElement(o);
  }

  public void visitMethodTypeAndName(@NotNull AspectJMethodTypeAndName o) {
    visitPsiElement(o);
  }

  /**
   * Negation, parentheses and the && and || expressions skip the designator level and go straight
   * to visitPsiElement, so a visitDesignatorExpr override never sees them.
   */
  public void visitNotExpr(@NotNull AspectJNotExpr o) {
    visitPsiElement(o);
  }

  public void visitOrExpr(@NotNull AspectJOrExpr o) {
    visitPsiElement(o);
  }

  public void visitParenExpr(@NotNull AspectJParenExpr o) {
    visitPsiElement(o);
  }

  public void visitPointcutExpression(@NotNull AspectJPointcutExpression o) {
    visitPsiElement(o);
  }

  public void visitPrimitiveType(@NotNull AspectJPrimitiveType o) {
    visitPsiElement(o);
  }

  public void visitReferencePointcut(@NotNull AspectJReferencePointcut o) {
    visitPsiElement(o);
  }

  public void visitReturnTypePattern(@NotNull AspectJReturnTypePattern o) {
    visitPsiElement(o);
  }

  public void visitTargetCall(@NotNull AspectJTargetCall o) {
    visitDesignatorExpr(o);
  }

  public void visitThisCall(@NotNull AspectJThisCall o) {
    visitDesignatorExpr(o);
  }

  public void visitThrowsPattern(@NotNull AspectJThrowsPattern o) {
    visitPsiElement(o);
  }

  public void visitTypeNameSegment(@NotNull AspectJTypeNameSegment o) {
    visitPsiElement(o);
  }

  public void visitTypePattern(@NotNull AspectJTypePattern o) {
    visitPsiElement(o);
  }

  public void visitWithinCall(@NotNull AspectJWithinCall o) {
    visitDesignatorExpr(o);
  }

  /**
   * Shared step for all ten designator visit methods; it passes on to visitPsiElement so that
   * generic handling still runs for them.
   */
  public void visitDesignatorExpr(@NotNull AspectJDesignatorExpr o) {
    visitPsiElement(o);
  }

  /**
   * End of the chain: it hands the node to PsiElementVisitor.visitElement, so a subclass that only
   * overrides visitElement still receives every AspectJ node.
   */
  public void visitPsiElement(@NotNull PsiElement o) {
    visitElement(o);
  }

}
