/*
 * Plugs the JSONPath language into the shared injector base for Spring test classes only. It lists
 * three qualifying calls: the MockMvc jsonPath matcher and two RestAssured methods.
 */
package com.telsaria.ampsbb.injection.jsonpath

import com.telsaria.ampsbb.injection.AmplicodeMultiHostInjector
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.lang.Language
import com.intellij.openapi.module.Module
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getContainingUClass

class JsonPathLanguageMultiHostInjector : AmplicodeMultiHostInjector() {
    /**
     * findLanguageByID returns null when no language with this ID is registered, so this result
     * can be null, unlike the JSON injector's.
     */
    override fun getLanguage(): Language? = Language.findLanguageByID("JSONPath")

    override fun isSuitableElement(element: UElement, module: Module): Boolean {
        val psiClass = element.getContainingUClass() ?: return false
        return SpringUtil.isSpringTest(psiClass)
    }

    override fun getSuitableCalls(): List<SuitableCall> = listOf(
        SuitableCall("org.springframework.test.web.servlet.result.MockMvcResultMatchers", "jsonPath"),
        SuitableCall("io.restassured.response.ValidatableResponseOptions", "body"),
        SuitableCall("io.restassured.internal.ValidatableResponseImpl", "content"),
    )
}
