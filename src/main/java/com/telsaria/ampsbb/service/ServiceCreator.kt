/*
 * Language-specific contract for generating services, resolved per language through the companion
 * provider. It can create a service class under a source root, or build a delegating service from
 * a ServiceInfo.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

interface ServiceCreator : HLanguageService {

    fun createService(className: String, packageName: String, sourceRoot: PsiDirectory): PsiElement?

    fun createDelegateService(serviceInfo: ServiceInfo)
    companion object : HLanguageService.Provider<ServiceCreator>(ServiceCreator::class.java)
}
