/*
 * Plugs JSON into the shared injector base. It limits candidates to elements inside classes that
 * SpringUtil.isSpringTest accepts, and lists MockMvc's MockHttpServletRequestBuilder.content as
 * the only qualifying call. An element outside any class is rejected at once.
 */
package com.telsaria.ampsbb.injection.json

import com.telsaria.ampsbb.injection.AmplicodeMultiHostInjector
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.json.JsonLanguage
import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getContainingUClass

class JsonLanguageMultiHostInjector : AmplicodeMultiHostInjector() {

    override fun getLanguage(): Language = JsonLanguage.INSTANCE

    override fun isSuitableElement(element: UElement, module: Module): Boolean {
        val psiClass = element.getContainingUClass() ?: return false
        return SpringUtil.isSpringTest(psiClass)
    }

    override fun getSuitableCalls(): List<SuitableCall> = listOf(
        SuitableCall("org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder", "content"),
    )
}
