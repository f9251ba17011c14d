/*
 * Supplies URL completion and navigation for string elements that hold endpoint paths, matching
 * them against the endpoints that EndpointsService collects for the element's module. getVariants
 * offers endpoints whose full URL extends what has been typed so far. multiResolve resolves the
 * value to the PSI elements of the matching endpoints. Both take the module from getModule, keep
 * only method endpoints, and then narrow the list by the request method found next to the element.
 * How the typed value is compared depends on urlPlace, so Spring request matchers use Ant-style
 * matching while other places use regexes built from path placeholders.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.module
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.model.spring.controller.RequestMappingWebUtils
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.matcher.AntPathMatcher
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.UrlPathHelper
import com.telsaria.ampsbb.util.UrlPlace
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.impl.YAMLBlockMappingImpl

class EndpointUrlReference internal constructor(element: PsiElement, private val urlPlace: UrlPlace) : PsiReferenceBase.Poly<PsiElement>(element) {

    override fun getVariants(): Array<out LookupElement> {
        val url = UrlPathHelper.getUrlValue(element)?.run {
            // Strips the platform's completion dummy identifier and the outer slashes, so
            // "/api/us<caret>" becomes "api/us".
            replace("IntellijIdeaRulezzz", "")
                    .trim('/')
        } ?: return emptyArray()

        val endpoints = getEndpoints()
                .filter { endpoint ->
                    if (endpoint.isMethod()) {
                        val fullUrl = endpoint.fullUrl().trim('/', ' ')
                        when {
                            fullUrl == url -> false
                            fullUrl.startsWith(url) -> true
                            urlPlace == UrlPlace.SPRING_REQUEST_MATCHER -> antPathMatcher.matchStart(url, fullUrl)
                            else -> false
                        }
                    } else {
                        false
                    }
                }

        // The request-method filter runs only when some endpoint survived. Unlike multiResolve, it
        // calls getRequestMethod without urlPlace.
        val filteredEndpoints =
                if (endpoints.isNotEmpty()) {
                    val requestMethod = UrlPathHelper.getRequestMethod(element)
                    if (requestMethod != null)
                        endpoints.filter { it.method.contains(requestMethod) }
                    else
                        endpoints
                } else endpoints

        return filteredEndpoints
                .map { endpoint ->
                    val lookupElement = LookupElementBuilder.create(endpoint.fullUrl())
                            .withIcon(if (endpoint.method.size == 1) SpringIcons.Methods.getIcon(endpoint.method[0]) else SpringIcons.Methods.mixedIcon32)
                            .withTypeText(endpoint.psiElement?.takeIf { it is PsiMember }?.let { (it as PsiMember).containingClass?.name }
                                    ?: "",
                                    true)
                            .withPsiElement(endpoint.psiElement)
                    val umlCompletionId = CompletionId("endpoint_url")
                    // The tag lets isUrlEndpointCompletion recognise these items later.
                    lookupElement
                            .withUserData()
                            .withAnalyticsEvent(umlCompletionId)
                }
                .toTypedArray()
    }

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val urlValue = UrlPathHelper.getUrlValue(element) ?: return ResolveResult.EMPTY_ARRAY
        val url = prepareUrlValue(urlValue)
        var endpoints = getEndpoints()
            .filter {
                it.isMethod() && matches(url, it)
            }

        // For OpenAPI, several matching paths are narrowed to the one whose PSI name equals the
        // operationId. If none has that name, all of them are kept.
        if (urlPlace == UrlPlace.OPEN_API_REQUEST_METHOD && endpoints.size > 1) {
            val operationName = getSuitableMethodName(element)
            if (operationName != null) {
                endpoints = listOfNotNull(endpoints.find { (it.psiElement as? PsiNamedElement)?.name == operationName })
                        .ifEmpty { endpoints }
            }
        }
        if (endpoints.isEmpty())
            return ResolveResult.EMPTY_ARRAY

        val filteredEndpoints =
                UrlPathHelper.getRequestMethod(element, urlPlace)?.let { requestMethod ->
                    endpoints.filter { it.method.contains(requestMethod) }
                } ?: endpoints

        // Endpoints with no PSI element are dropped rather than producing an empty result entry.
        return filteredEndpoints
                .mapNotNull { endpoint -> toResolveResult(endpoint) }
                .toTypedArray()
    }

    /**
     * The typed url has already been through prepareUrlValue. Any exception, such as an invalid
     * regex, counts as no match.
     */
    private fun matches(url: String, endpoint: EndpointInfo): Boolean {
        try {
            val fullUrl = endpoint.fullUrl().trim('/', ' ')
            return if (urlPlace == UrlPlace.SPRING_REQUEST_MATCHER) {
                val regex = RequestMappingWebUtils.pathPlaceholderRegex.replace(fullUrl,"1")
                return antPathMatcher.match(url, regex)
            } else {
                // Placeholders carrying an inline regex, like "{id:\d+}", are replaced by that
                // regex. The others then become "[^/]+", and the whole url must match.
                var regex = fullUrl
                // replace from the end so the ranges of earlier placeholders stay valid
                RequestMappingWebUtils.pathRegexPlaceholderRegex.findAll(fullUrl).toList().asReversed().forEach {
                    val placeholder = it.groups[0] ?: return@forEach
                    val placeholderRegEx = it.groups["regex"] ?: return@forEach
                    regex = regex.replaceRange(placeholder.range, placeholderRegEx.value)
                }
                return Regex(RequestMappingWebUtils.pathPlaceholderRegex.replace(regex, "[^/]+")).matches(url)
            }
        } catch (e: Throwable) {
           return false
        }
    }

    private fun getModule(): Module? {
        // The module returned by HModule's mainModule is used in place of the element's own
        // module.
        return if (urlPlace == UrlPlace.MOCK_MVC_REQUEST) { // if request mock mvc then do not get mock mvc test module
            element.module?.let { HModule.of(it)?.mainModule }
        } else {
            element.module
        }
    }

    private fun prepareUrlValue(url: String): String {
        // Outside request matchers, placeholders in the typed value become "1", so "/users/{id}/"
        // turns into "users/1". That form can match both "[^/]+" and numeric inline regexes.
        return try {
            /*
                some patterns of spring path variables:
                /foo/{bar:[a-g]+}/dol
                /foo/{bar}/dol
                /foo/{zar:regex{1,2} without regex open bracket}/dol
             */
            (if (urlPlace == UrlPlace.SPRING_REQUEST_MATCHER) {
                url // url from request matcher already in right form
            } else {
                RequestMappingWebUtils.pathPlaceholderRegex.replace(url, "1")
            }).trim('/')
        } catch (e: Throwable) {
            // fall back to the plainly trimmed url
            null
        } ?: url.trim('/')
    }

    /**
     * The operationId is read from the JSON object or YAML mapping that is the value of this path
     * element. It returns null when the structure differs.
     */
    private fun getSuitableMethodName(element: PsiElement): String? {
        return if (element is JsonStringLiteral) {
            (element.parent as? JsonProperty)
                ?.let { it.value as? JsonObject }
                ?.findProperty("operationId")?.value
                ?.let { it as? JsonStringLiteral }
                ?.value
        } else if (element is YAMLKeyValue) {
            (element.value as? YAMLBlockMappingImpl)?.getKeyValueByKey("operationId")?.valueText
        } else null
    }

    private fun toResolveResult(endpoint: EndpointInfo): PsiElementResolveResult? {
        return endpoint.psiElement?.let { PsiElementResolveResult(it) }
    }

    private fun getEndpoints(): List<EndpointInfo> {
        val module = getModule() ?: return emptyList()
        return EndpointsService.getInstance(element.project).collectEndpoints(module)
    }

    companion object {
        /**
         * A single matcher shared by all references.
         */
        private val antPathMatcher = AntPathMatcher()
        /**
         * Marks lookup elements produced by getVariants so that other code can tell them apart
         * from other completion items.
         */
        private val URL_ENDPOINT_COMPLETION_KEY = Key.create<Boolean>("AMPLICODE_URL_ENDPOINT_COMPLETION_KEY")
        private fun LookupElement.withUserData() = also { it.putUserData(URL_ENDPOINT_COMPLETION_KEY, true) }
        internal fun LookupElement.isUrlEndpointCompletion() =
            getUserData(URL_ENDPOINT_COMPLETION_KEY) == true
    }
}
