package com.telsaria.ampsbb.test.service

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestSecurityModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType

interface TestTemplates : HLanguageService {

    companion object {

        fun getInstance(psiElement: PsiElement): TestTemplates? =
            psiElement.let { LanguageServiceManager.getService(it.navigationElement, TestTemplates::class.java) }

        fun getInstance(project: Project, language: SourceLanguage): TestTemplates? =
            LanguageServiceManager.getInstance(project).getService(language.language, TestTemplates::class.java)
    }

    fun setupMethodTemplate(): String
    fun testMethodTemplate(
        name: String,
        methodBody: String,
        annotations: List<AnnotationDescriptor>,
        isPreview: Boolean
    ): String

    fun todo(text: String): String
    fun classRef(fqn: String): String

    @Suppress("UnstableApiUsage")
    fun restTemplateTestCase(
        endpointInfo: EndpointInfo,
        parameters: List<WebTestParameterModel>,
        securityModel: WebTestSecurityModel?,
        returnType: PsiType,
        requestMethod: RequestMethod,
        restTemplateField: String,
        isPreview: Boolean
    ): String

    /**
     * initialValue and isPreview default to null and false, so a caller may pass only the name and
     * type.
     */
    fun paramInitTemplate(name: String, type: PsiType, initialValue: String? = null, isPreview: Boolean = false): String
    fun wrapValue(initialValue: String? = null): String
}
