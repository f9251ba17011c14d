package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.intellij.psi.PsiElement

/**
 * Custom PSI represents a pointcut designator.
 */
interface AspectJDesignatorExpr : PsiElement
