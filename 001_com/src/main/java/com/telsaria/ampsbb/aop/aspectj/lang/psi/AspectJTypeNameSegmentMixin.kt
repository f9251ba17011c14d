package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.psi.PsiReference

abstract class AspectJTypeNameSegmentMixin(node: ASTNode) : ASTWrapperPsiElement(node), AspectJTypeNameSegment {

    override fun getReferences(): Array<PsiReference> {
        val parent = this.parent
        // Segments directly under a reference pointcut resolve against that pointcut's full
        // segment list. Others build their name from preceding siblings.
        return if (parent is AspectJReferencePointcut) refsInReferencePointcut(this, parent) else buildTypeSegmentReference(this)
    }

    /**
     * Uses the first of getReferences(), so it is null when that array is empty.
     */
    override fun getReference(): PsiReference? = references.firstOrNull()
}
