/*
 * Preview entry for a delegation step: the method model and group may be null, the PSI element
 * defaults to null, and the replaceable validation list starts empty.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiElement

@Suppress("UnstableApiUsage")
class PsiElementPreview(
        override val methodModel: DelegationMethodModel?,
        override val group: String?,
        override val text: String,
        val psiElement: PsiElement? = null,
        override var validationInfo: List<ValidationInfo> = ArrayList()
) : DelegateStep.Preview
