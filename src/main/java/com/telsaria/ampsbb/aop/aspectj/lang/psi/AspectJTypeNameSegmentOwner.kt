package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.intellij.psi.PsiElement

/**
 * Represents AspectJ PSI element which provides its list of AspectJTypeNameSegment elements.
 */
interface AspectJTypeNameSegmentOwner : PsiElement {
    /**
     * Segments in source order, left to right.
     */
    val typeNameSegmentList: List<AspectJTypeNameSegment>
}
