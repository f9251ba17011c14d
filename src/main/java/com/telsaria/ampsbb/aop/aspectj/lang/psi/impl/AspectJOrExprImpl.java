/*
 * PSI element for an or-combination of pointcut expressions, with no child accessors here;
 * visitors reach it through a two-level accept.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi.impl;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJOrExpr;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJVisitor;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class AspectJOrExprImpl extends ASTWrapperPsiElement implements AspectJOrExpr {

    public AspectJOrExprImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull AspectJVisitor visitor) {
        visitor.visitOrExpr(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // An AspectJVisitor is cast and sent to visitOrExpr, and a plain PsiElementVisitor gets
        // the inherited generic visit, so both kinds can traverse this node.
        if (visitor instanceof AspectJVisitor) {
            accept((AspectJVisitor) visitor);
        } else {
            super.accept(visitor);
        }
    }

}
