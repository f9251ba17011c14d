/*
 * A reference from a quoted template name to its declaration.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

/**
 * The range skips the first and last characters, so "foo" gives 1..4.
 */
class HelmTemplateReference(ref: PsiElement, target: PsiElement) : PsiReferenceBase.Immediate<PsiElement?>(
    ref,
    TextRange(1, ref.textLength - 1), target
)
