/*
 * Defines a per-language service that writes Spring controller settings onto PSI elements: request
 * mappings, response status, parameter attributes, CORS and caching. Implementations are obtained
 * through LanguageServiceManager from the element's navigation element, and the lookup may yield
 * null. generateCachingParamsString is shared by implementations and renders a Caching object as a
 * single quoted, comma-separated directive list.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner

interface ControllerWriter : HLanguageService {

    fun setRequestMapping(methodOrClass: PsiModifierListOwner, requestMapping: RequestMapping?)

    fun setResponseStatus(methodOrClass: PsiModifierListOwner, status: String?)

    fun setParamRequired(param: EndpointParam, value: Boolean)

    fun setParamDefaultValue(param: EndpointParam.RequestParam, value: String?)

    fun setParamName(param: EndpointParam, value: String?)

    fun setParamValidateValue(param: EndpointParam, value: Boolean?)

    fun setParamAnnotation(param: EndpointParam, annotationFqn: String?)

    fun setTemporalFormatAttribute(param: EndpointParam, attributeName: String, value: String?)

    fun setNumberFormatAttribute(param: EndpointParam, attributeName: String, value: String?)

    fun setCrossOrigin(methodOrClass: PsiModifierListOwner, crossOrigin: CrossOrigin?)

    fun setCaching(method: PsiMethod, caching: Caching?)

    /**
     * An empty builder marks the first directive, so it gets the opening quote instead of a ", "
     * separator; directives with a value render as name=value.
     */
    private fun addCachingParam(currentResult: StringBuilder, paramName: String, paramValue: String? = null) {
        if (currentResult.isNotEmpty()) {
            currentResult.append(", ")
        } else {
            currentResult.append("\"")
        }
        currentResult.append(paramName)
        if (paramValue != null) {
            currentResult.append("=$paramValue")
        }
    }

    /**
     * Directives are appended in a fixed order that differs from the field order in Caching. For
     * example, maxAge=3600 with noCache and cachePublic set gives "max-age=3600, no-cache,
     * public", quotes included.
     */
    fun generateCachingParamsString(caching: Caching): String {
        val resultValue = StringBuilder()
        caching.maxAge?.apply { addCachingParam(resultValue, "max-age", this.toString()) }
        if (caching.noCache) {
            addCachingParam(resultValue, "no-cache")
        }
        if (caching.noStore) {
            addCachingParam(resultValue, "no-store")
        }
        if (caching.mustRevalidate) {
            addCachingParam(resultValue, "must-revalidate")
        }
        if (caching.noTransform) {
            addCachingParam(resultValue, "no-transform")
        }
        if (caching.cachePublic) {
            addCachingParam(resultValue, "public")
        }
        if (caching.cachePrivate) {
            addCachingParam(resultValue, "private")
        }
        if (caching.proxyRevalidate) {
            addCachingParam(resultValue, "proxy-revalidate")
        }
        caching.sharedCacheMaxAge?.apply { addCachingParam(resultValue, "s-maxage", this.toString()) }
        caching.staleWhileRevalidate?.apply { addCachingParam(resultValue, "stale-while-revalidate", this.toString()) }
        caching.staleIfError?.apply { addCachingParam(resultValue, "stale-if-error", this.toString()) }
        if (caching.immutable) {
            addCachingParam(resultValue, "immutable")
        }
        // Closes the quote that the first addCachingParam call opened.
        resultValue.append("\"")
        return resultValue.toString()
    }

    companion object {
        /**
         * The lookup uses navigationElement rather than the element itself, so the service chosen
         * matches the language of the element's navigation target.
         */
        fun getInstance(psiElement: PsiElement): ControllerWriter? {
            return LanguageServiceManager.getService(psiElement.navigationElement, ControllerWriter::class.java)
        }
    }

}
