/*
 * Classifies a PSI element as a URL location in an OpenAPI YAML or JSON document, a MockMvc
 * request builder call or a Spring Security request matcher call, then extracts its URL string and
 * HTTP method. getPlace picks the UrlPlace. getRequestMethod and getUrlValue take that place as a
 * default argument, so a caller can compute it once and pass it to both. For code elements,
 * detection goes through UAST: a string stored in a local variable is traced to its references in
 * the same file, and the first usage inside a supported call decides the place. Calls are matched
 * by the resolved method's owning class, after a cheaper check on the method name.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.facet.security.dialog.requests.Matcher
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.model.spring.security.asPsiEnumConst
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.findParentOfType
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULocalVariable
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLKeyValue

internal object UrlPathHelper {

    fun getPlace(element: PsiElement): UrlPlace? {
        return when (element.language) {
            is YAMLLanguage -> {


                // yaml > paths > "<some url>":
                if ((element.findParentOfType<YAMLKeyValue>())?.name == OAS_URLS_PARENT_NAME) {
                    UrlPlace.OPEN_API_URL_PATH

                // yaml > "<some url>" > "<some method>":
                } else if ((element.findParentOfType<YAMLKeyValue>())
                        ?.findParentOfType<YAMLKeyValue>()
                        ?.name == OAS_URLS_PARENT_NAME
                ) {
                    UrlPlace.OPEN_API_REQUEST_METHOD
                } else {
                    null
                }
            }
            is JsonLanguage -> {

                // Holds the enclosing JsonProperty, not a literal. The search starts above the
                // element's own parent, so a key literal skips its own property. For { "paths": {
                // "/pets": { "get": {} } } }, the literal "/pets" reaches paths directly, while
                // "get" reaches "/pets" here and paths only one level further up in the next
                // branch.
                val stringLiteral = (element.parent.findParentOfType<JsonProperty>())

                if (stringLiteral?.name == OAS_URLS_PARENT_NAME) {
                    UrlPlace.OPEN_API_URL_PATH
                } else if (
                    stringLiteral
                        ?.parent?.findParentOfType<JsonProperty>()
                        ?.name == OAS_URLS_PARENT_NAME
                ) {

                    UrlPlace.OPEN_API_REQUEST_METHOD
                } else {
                    null
                }
            }
            else -> {
                // A string literal's parent decides the route: if the literal initializes a local
                // variable, the variable's usages are searched; otherwise the literal is checked
                // as an argument of its own call.
                val uElement = element.toUElement()

                if (uElement != null) {
                    when (val parent = uElement.uastParent) {
                        is ULocalVariable -> {

                            val sourcePsi = parent.sourcePsi ?: return null
                            val scope = LocalSearchScope(arrayOf(sourcePsi.containingFile), "", true)

                            // Runs the reference search under its own EmptyProgressIndicator
                            // rather than relying on whatever indicator the caller has.
                            val usages = ProgressManager
                                .getInstance()
                                .runProcess(
                                    Computable {
                                        ReferencesSearch.search(sourcePsi, scope)
                                            .mapNotNull { it.element.toUElement() }
                                    },
                                    EmptyProgressIndicator()
                                )

                            // The first usage inside a supported call wins; usages yielding null
                            // are skipped, and no usages gives null.
                            return usages?.firstNotNullOfOrNull { getPlace(it) }
                        }
                        else -> getPlace(uElement)
                    }
                } else {
                    null
                }
            }
        }
    }

    /**
     * Each step can end the classification with null: no call expression, an unsupported name, an
     * unresolved method or class, or a class other than the two Spring classes.
     */
    private fun getPlace(element: UElement?): UrlPlace? {
        if (element == null) {
            return null
        }

        val call = element.getUCallExpression() ?: return null;

        // Filters by name before the more expensive resolveMethod.
        if (!supportedCallMethodName(call.methodName)) {
            return null
        }

        val callMethod = call.resolveMethod() ?: return null
        val callMethodClass = callMethod.containingClass ?: return null

        return when (callMethodClass.qualifiedName) {
            "org.springframework.test.web.servlet.request.MockMvcRequestBuilders" -> UrlPlace.MOCK_MVC_REQUEST
            "org.springframework.security.config.annotation.web.AbstractRequestMatcherRegistry" -> UrlPlace.SPRING_REQUEST_MATCHER
            else -> return null
        }
    }

    /**
     * For OpenAPI method places, the method comes from the key itself, e.g. YAML key get gives
     * GET. Every other place goes through UAST. With the default argument, a caller can reuse a
     * place it already computed.
     */
    fun getRequestMethod(element: PsiElement, urlPlace: UrlPlace? = getPlace(element)): RequestMethod? {
        return if (urlPlace == UrlPlace.OPEN_API_REQUEST_METHOD) {
            when (element) {
                is YAMLKeyValue -> getRequestMethodByName(element.name)
                is JsonStringLiteral -> getRequestMethodByName(element.value)
                else -> null
            }
        } else {
            val uElement = element.toUElement()

            if (uElement != null) {
                getRequestMethod(uElement, urlPlace)
            } else {
                null
            }
        }
    }

    private fun getRequestMethod(element: UElement, urlPlace: UrlPlace? = getPlace(element)): RequestMethod? {
        return when (urlPlace) {
            // The builder method's name is the HTTP method, e.g. post(...) gives POST.
            UrlPlace.MOCK_MVC_REQUEST -> {
                getRequestMethodByName(element.getUCallExpression()?.methodName)
            }
            // Takes the first argument typed HttpMethod and maps its enum constant name through
            // RequestMethod.valueOf, which throws for a name RequestMethod lacks.
            UrlPlace.SPRING_REQUEST_MATCHER -> {
                element.getUCallExpression()
                    ?.valueArguments
                    ?.firstOrNull { it.expressionType?.canonicalText == "org.springframework.http.HttpMethod" }
                    ?.asPsiEnumConst()
                    ?.let { RequestMethod.valueOf(it) }
            }
            else -> null
        }
    }


    /**
     * For OpenAPI method places, the URL is the enclosing path key, e.g. get under /pets gives
     * /pets. For path places, it is the element's own key or literal value. Code elements are
     * evaluated as string expressions. The result is trimmed.
     */
    fun getUrlValue(element: PsiElement, urlPlace: UrlPlace? = getPlace(element)): String? {
        return when (element) {
            is JsonStringLiteral -> {

                if (urlPlace == UrlPlace.OPEN_API_REQUEST_METHOD) {
                    element.parent.findParentOfType<JsonProperty>()?.name
                } else {
                    element.value
                }
            }
            is YAMLKeyValue -> {

                if (urlPlace == UrlPlace.OPEN_API_REQUEST_METHOD) {
                    element.findParentOfType<YAMLKeyValue>()?.keyText
                } else {
                    element.keyText
                }
            }
            else -> {
                val uExpression = element.toUElement(UExpression::class.java)

                if (uExpression != null) {
                    getUrlValue(uExpression)
                } else {
                    null
                }
            }
        }?.trim()
    }

    private fun getUrlValue(expression: UExpression): String? {
        // Null when the expression can't be evaluated to a string.
        return expression.evaluateString()?.trim()
    }

    /**
     * Only lowercase names match, as in OpenAPI operation keys and MockMvc builder names; any
     * other name, including uppercase, gives null.
     */
    private fun getRequestMethodByName(name: String?): RequestMethod? {
        return when (name) {
            "get" -> RequestMethod.GET
            "head" -> RequestMethod.HEAD
            "post" -> RequestMethod.POST
            "put" -> RequestMethod.PUT
            "patch" -> RequestMethod.PATCH
            "delete" -> RequestMethod.DELETE
            "options" -> RequestMethod.OPTIONS
            "trace" -> RequestMethod.TRACE
            else -> null
        }
    }

    private fun supportedCallMethodName(methodName: String?): Boolean {
        if (methodName == null) {
            return false
        }

        // Accepts a MockMvc builder name or any Matcher's builder method name; the Matcher name
        // set is rebuilt on every call.
        if (!(methodName in SpringClasses.Test.mockMvcRequestBuilderMethods) &&
            !(methodName in Matcher.values().mapTo(mutableSetOf()) { it.builderMethodName })
        ) {
            return false
        }
        return true
    }


    /**
     * Key under which OpenAPI nests URL paths; the YAML and JSON checks both compare ancestor
     * names against it.
     */
    private const val OAS_URLS_PARENT_NAME = "paths"
}
