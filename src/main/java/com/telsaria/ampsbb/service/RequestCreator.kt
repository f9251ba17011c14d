/*
 * Declares the operations that insert a request mapping or an exception handler into a file, with
 * the companion serving as the HLanguageService provider for this type.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.palette.RequestType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

abstract class RequestCreator : HLanguageService {
    abstract fun injectRequestMapping(psiFile: PsiFile, requestType: RequestType)
    abstract fun injectExceptionHandler(psiFile: PsiFile, exceptionClass: PsiClass? = null)

    companion object : HLanguageService.Provider<RequestCreator>(RequestCreator::class.java)
}
