package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.intellij.psi.PsiElement

/**
 * Holds references to other PSI elements.
 */
interface AspectJReferenceHolder : PsiElement
