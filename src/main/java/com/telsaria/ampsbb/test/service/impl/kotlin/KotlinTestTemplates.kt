package com.telsaria.ampsbb.test.service.impl.kotlin

import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.telsaria.ampsbb.json.service.impl.JsonStringUtils
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestParameterModel
import com.telsaria.ampsbb.test.delegate.mockmvc.WebTestSecurityModel
import com.telsaria.ampsbb.test.delegate.mockmvc.pathParameters
import com.telsaria.ampsbb.test.delegate.mockmvc.requestBodyParameters
import com.telsaria.ampsbb.test.delegate.mockmvc.requestParameters
import com.telsaria.ampsbb.test.service.TestTemplates
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.PsiWildcardType
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.TypeConversionUtil

class KotlinTestTemplates(val project: Project) : TestTemplates {
    override fun setupMethodTemplate(): String {
        return """@org.junit.jupiter.api.BeforeEach
fun setup() {
       
}"""
    }

    override fun testMethodTemplate(
        name: String,
        methodBody: String,
        annotations: List<AnnotationDescriptor>,
        isPreview: Boolean,
    ): String {
        // Annotations whose text is blank are dropped, and the rest go one per line above the
        // function. Each generated test declares `@Throws(Exception::class)`.
        val annotationsStr = annotations
            .map { toText(it, isPreview) }
            .filter { it.isNotBlank() }
            .joinToString("\n")
        return """|$annotationsStr
           |@Throws(Exception::class)
           |fun $name() {
           |    $methodBody
           |}""".trimMargin()
    }

    private fun toText(annotationDescriptor: AnnotationDescriptor, isPreview: Boolean): String {
        // Parentheses appear only when there are params. For example, params {value=[a, b]} render
        // as `(value=[a, b])`, and an entry with a null key contributes only its value, as a
        // positional argument.
        return "@" + PsiHelper.fqn(annotationDescriptor.fqn, isPreview) + if (annotationDescriptor.params.isNotEmpty()) {
            annotationDescriptor.params
                .entries
                .map { mapEntry ->
                    val value = mapEntry.value
                    val text = when (value) {
                        is Collection<*> -> {
                            // Collections become a Kotlin array literal built from each element's
                            // `toString`. Any other value is interpolated as it is.
                            value.joinToString(separator = ", ", prefix = "[", postfix = "]")
                        }
                        else -> value
                    }
                    if (mapEntry.key == null) {
                        text
                    } else {
                        "${mapEntry.key}=${text}"
                    }
                }.joinToString(separator = ", ", prefix = "(", postfix = ")")
        } else {
            ""
        }
    }

    override fun todo(text: String): String {
        return "TODO(\"$text\")"
    }

    override fun classRef(fqn: String): String {
        return "$fqn::class"
    }

    override fun restTemplateTestCase(
        endpointInfo: EndpointInfo,
        parameters: List<WebTestParameterModel>,
        securityModel: WebTestSecurityModel?,
        returnType: PsiType,
        requestMethod: RequestMethod,
        restTemplateField: String,
        isPreview: Boolean,
    ) = with(StringBuilder()) {
        // The response variable is named after the HTTP method; POST gives `postResponse`.
        val responseName = requestMethod.name.lowercase() + "Response"
        val returnTypeFqn = calculateReturnType(returnType)

        // A blank line separates the parameter declarations from the rest, but only when there are
        // parameters.
        if (parameters.isNotEmpty()) {
            parameters.forEach { param ->
                append(paramInitTemplate(param.name, param.originalType.type, param.initialValue, isPreview)).apply { append('\n') }
            }
            append('\n')
        }

        append(httpHeadersTemplate(requestMethod, parameters, isPreview))

        append("val $responseName ")
        append(" = ")
        append(restTemplateField)
        // With a security model, `.withBasicAuth("user","password")` is chained onto the template
        // field before the call. The credentials are embedded as string literals.
        securityModel?.let {
            append(""".withBasicAuth("${securityModel.userName}","${securityModel.password}")""").apply { append('\n') }
        }
        append(".")
        append(exchangeTemplate(endpointInfo, parameters, requestMethod, returnTypeFqn, isPreview)).apply { append('\n') }

        append("${PsiHelper.fqn("org.junit.jupiter.api.Assertions", isPreview)}.assertEquals")
        append("(")
        // The expected status follows `responseStatus`: POST expects CREATED and every other
        // method expects OK.
        append("${PsiHelper.fqn("org.springframework.http.HttpStatus", isPreview)}.${requestMethod.responseStatus()}")
        append(", $responseName.statusCode)")

        return@with this.toString()
    }

    private fun httpHeadersTemplate(
        requestMethod: RequestMethod,
        parameters: List<WebTestParameterModel>,
        isPreview: Boolean,
    ): String {
        // The header block is only produced for PUT, PATCH and POST, and only when a request body
        // parameter exists. Otherwise nothing is emitted, and `exchangeTemplate` passes an entity
        // with null body and headers.
        if (!arrayOf(RequestMethod.PUT, RequestMethod.PATCH, RequestMethod.POST).contains(requestMethod)) {
            return ""
        }
        val requestBodyParameter = parameters.requestBodyParameters().firstOrNull()?.name
        if (requestBodyParameter == null) {
            return ""
        }

        return with(StringBuilder()) {
            val varName = "httpHeaders"
            val httpHeadersFqn = PsiHelper.fqn("org.springframework.http.HttpHeaders", isPreview)
            append("val $varName = $httpHeadersFqn()")
            append('\n')
            // The Content-Type header is set through the generated `httpHeaders` variable using
            // Kotlin's indexed assignment.
            append("$varName[$httpHeadersFqn.CONTENT_TYPE] = ${PsiHelper.fqn("org.springframework.http.MediaType", isPreview)}.APPLICATION_JSON_VALUE")
            append('\n')
            return@with this.toString()
        }
    }

    /**
     * Collections are mapped to a Kotlin array of their element type, and ResponseEntity is
     * unwrapped recursively, so ResponseEntity<List<Foo>> becomes kotlin.Array<Foo>. Other types
     * are erased, since a class literal takes no type arguments: Map<String, Foo> gives
     * java.util.Map.
     */
    private fun calculateReturnType(returnType: PsiType): String {
        var typeName = TypeConversionUtil.erasure(returnType).canonicalText
        when {
            InheritanceUtil.isInheritor(returnType, "java.util.Collection") -> {
                // When the element type cannot be determined, the erased name computed above is
                // kept.
                extractCollectionType(returnType)?.let { typeName = it }
            }
            InheritanceUtil.isInheritor(returnType, "org.springframework.http.ResponseEntity") -> {
                extractResponseEntityType(returnType)?.let { typeName = it }
            }
        }
        return typeName
    }

    /**
     * The first type argument is resolved through `calculateReturnType` again, so nested
     * ResponseEntity and collection types unwrap. A raw ResponseEntity gives null.
     */
    private fun extractResponseEntityType(returnType: PsiType?) = (returnType as? PsiClassType)
        ?.parameters
        ?.firstOrNull()
        ?.let { calculateReturnType(it) }

    private fun extractCollectionType(returnType: PsiType?): String? {
        return (returnType as? PsiClassType)
            ?.parameters
            ?.firstOrNull()
            ?.let { genericTypeMaybeBounded ->
                var collectionGenericType: PsiType? = genericTypeMaybeBounded
                // For `? extends Foo` the bound Foo is used. An unbounded `?` has no bound, so
                // null is returned and the caller keeps the erased collection name.
                if (genericTypeMaybeBounded is PsiWildcardType) {
                    collectionGenericType = genericTypeMaybeBounded.bound ?: return null
                }

                "kotlin.Array<${collectionGenericType!!.canonicalText}>"
            }
    }

    override fun paramInitTemplate(
        name: String,
        type: PsiType,
        initialValue: String?,
        isPreview: Boolean,
    ): String {
        // This emits one declaration such as `val id = null` when `initialValue` is null.
        return with(StringBuilder()) {
            append("val ")
            append(name)
            append(" = ")
            append(wrapValue(initialValue))
            return@with this.toString()
        }
    }

    override fun wrapValue(initialValue: String?): String {
        // A null value becomes the literal `null`. Text containing a newline goes through
        // `wrapToMultiline`, and any other text through `wrapStringWithQuotes`.
        return when {
            initialValue == null -> {
                "null"
            }
            initialValue.contains("\n") -> {
                with(JsonStringUtils) { initialValue.wrapToMultiline() }
            }
            else -> {
                with(JsonStringUtils) { initialValue.wrapStringWithQuotes() }
            }
        }
    }

    /**
     * The `when` is exhaustive over `RequestMethod`, so adding an enum constant will not compile
     * until it is mapped here.
     */
    private fun RequestMethod.responseStatus() = when (this) {
        RequestMethod.POST -> "CREATED"
        RequestMethod.GET,
        RequestMethod.HEAD,
        RequestMethod.PUT,
        RequestMethod.PATCH,
        RequestMethod.DELETE,
        RequestMethod.OPTIONS,
        RequestMethod.TRACE,
        -> "OK"
    }

    private fun exchangeTemplate(
        endpointInfo: EndpointInfo,
        parameters: List<WebTestParameterModel>,
        requestMethod: RequestMethod,
        returnTypeFqn: String,
        isPreview: Boolean,
    ): String {
        val pathParams = parameters.pathParameters()
        val requestParams = parameters.requestParameters()
        val requestBody = parameters.requestBodyParameters()

        // `$localServerPort` is left as a template to be resolved inside the generated test
        val serverUrl = "\"http://localhost:\$localServerPort"
        val pathUrl = endpointInfo.fullUrl()
        val paramsUrl = if (requestParams.isNotEmpty()) {
            "?" + requestParams.joinToString("&") { "${it.name}={${it.name}}" }
        } else {
            ""
        }
        val fullUrlStr = serverUrl + pathUrl + paramsUrl + "\""
        return when (requestMethod) {
            // GET uses `getForEntity`, which takes no entity. The URL is followed by the response
            // class literal and then the URI variables.
            RequestMethod.GET -> {
                with(StringBuilder()) {
                    append("getForEntity")
                    append("(\n")
                    append(fullUrlStr)
                    append(",\n")
                    append(PsiHelper.fqn(returnTypeFqn, isPreview)).append("::class.java")
                    params(this, pathParams + requestParams)
                    append("\n")
                    append(")")
                    return@with this.toString()
                }
            }
            // These methods send no body, so `HttpEntity.EMPTY` is passed to `exchange`.
            RequestMethod.HEAD,
            RequestMethod.DELETE,
            RequestMethod.OPTIONS,
            RequestMethod.TRACE -> {
                with(StringBuilder()) {
                    append("exchange")
                    append("(\n")
                    append(fullUrlStr)
                    append(",\n")
                    append("${PsiHelper.fqn("org.springframework.http.HttpMethod", isPreview)}.${requestMethod.name},\n")
                    append("${PsiHelper.fqn("org.springframework.http.HttpEntity", isPreview)}.EMPTY,\n")
                    append(returnTypeFqn).append("::class.java")
                    params(this, pathParams + requestParams)
                    append("\n")
                    append(")")
                    return@with this.toString()
                }
            }
            RequestMethod.PUT,
            RequestMethod.PATCH,
            RequestMethod.POST -> {
                with(StringBuilder()) {
                    // Only the first request body parameter is used. It is the same one
                    // `httpHeadersTemplate` checks.
                    val requestBodyParameter = requestBody.firstOrNull()
                    append("exchange")
                    append("(\n")
                    append(fullUrlStr)
                    append(",\n")
                    append("${PsiHelper.fqn("org.springframework.http.HttpMethod", isPreview)}.${requestMethod.name},\n")
                    append(PsiHelper.fqn("org.springframework.http.HttpEntity", isPreview))
                    append("(")
                    append(requestBodyParameter?.name ?: "")
                    // With a body parameter this emits `HttpEntity(body, httpHeaders)`, which
                    // depends on the `httpHeaders` declaration produced earlier. Without one it
                    // emits `HttpEntity(null, null)`.
                    if (requestBodyParameter?.name != null) {
                        append(", httpHeaders")
                    } else {
                        append("null, null")
                    }
                    append("),")
                    append("\n")
                    append(PsiHelper.fqn(returnTypeFqn, isPreview)).append("::class.java")
                    // Path and request parameters are passed as URI variables, matching the URL.
                    params(this, pathParams + requestParams)
                    append("\n")
                    append(")")

                    return@with this.toString()
                }
            }
        }
    }

    /**
     * This appends nothing for an empty list. Otherwise it appends a leading comma and the
     * parameter names, each on its own line. Callers pass path parameters before request
     * parameters, and they are bound in that order.
     */
    private fun params(stringBuilder: StringBuilder, it: List<WebTestParameterModel>) {
        if (it.isNotEmpty()) {
            stringBuilder.append(it.joinToString(separator = ",\n", prefix = ",\n") { value -> value.name })
        }
    }

}
