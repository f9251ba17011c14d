/*
 * PSI element for a negated pointcut expression node, with no child accessors here; visitors reach
 * it through a two-level accept.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJNotExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJNotExprImpl extends ASTWrapperPsiElement implements AspectJNotExpr {

    public AspectJNotExprImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull AspectJVisitor visitor) {
        visitor.visitNotExpr(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // The instanceof test routes an AspectJVisitor to visitNotExpr, while any other visitor
        // falls back to the base class, which treats this node as a generic element.
        if (visitor instanceof AspectJVisitor) {
            accept((AspectJVisitor) visitor);
        } else {
            super.accept(visitor);
        }
    }

}
