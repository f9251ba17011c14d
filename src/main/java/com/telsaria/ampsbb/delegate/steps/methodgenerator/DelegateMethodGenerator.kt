/*
 * Contract for the language-specific code that writes delegate methods. Implementations are looked
 * up per language through the companion provider.
 */
package com.telsaria.ampsbb.delegate.steps.methodgenerator

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegateMethodStepModel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

interface DelegateMethodGenerator : HLanguageService {
    companion object : HLanguageService.Provider<DelegateMethodGenerator>(DelegateMethodGenerator::class.java) {
    }

    /**
     * Builds the source text for one delegate method and returns it as a pair of strings. The
     * isPreview flag lets callers render preview text.
     */
    fun buildMethodText(
        mutableMethodModel: MutableDelegationMethodModel,
        delegateModel: DelegateMethodStepModel,
        isPreview: Boolean
    ): Pair<String, String>

    fun buildInterfaceMethod(
        mutableMethodModel: MutableDelegationMethodModel,
        isPreview: Boolean
    ): String

    /**
     * Returns null when no clash is reported for the given signature in the target class.
     */
    fun checkMethodAlreadyExists(targetPsiClass: PsiClass, methodSignature: String): ValidationInfo?

    fun calcReturnType(mutableMethodModel: MutableDelegationMethodModel, isPreview: Boolean): PsiType?
}
