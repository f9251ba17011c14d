/*
 * Builds Java source text for generated Spring tests: a JUnit 5 setup method, test method shells
 * with rendered annotations, parameter declarations, and a complete call-and-assert block for one
 * web endpoint. restTemplateTestCase drives the web case. It declares each parameter, may add HTTP
 * headers, builds the call through exchangeTemplate and ends with a status assertion taken from
 * responseStatus. calculateReturnType picks the response class literal. httpHeadersTemplate and
 * the PUT/PATCH/POST branch of exchangeTemplate test the same condition (a first body parameter
 * with a non-null name), so the generated httpHeaders variable is declared exactly when it is
 * referenced.
 */
package com.telsaria.ampsbb.test.service.impl.java

import com.telsaria.ampintellij.util.Fqn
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
import com.intellij.openapi.roots.LanguageLevelProjectExtension
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.PsiWildcardType
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.TypeConversionUtil

class JavaTestTemplates(val project: Project): TestTemplates {

    /**
     * trimIndent strips the common indentation of the raw string, so the generated method starts
     * at column zero with an empty body.
     */
    override fun setupMethodTemplate(): String {
        return """@org.junit.jupiter.api.BeforeEach
            public void setup() {
                   
            }""".trimIndent()
    }

    /**
     * Annotations are rendered one per line above the method. The generated method declares
     * Exception, so its body may call APIs that throw checked exceptions without wrapping them.
     */
    override fun testMethodTemplate(name: String, methodBody: String, annotations: List<AnnotationDescriptor>, isPreview: Boolean): String {
        return """${annotations.joinToString("\n") { it.toText(isPreview) }}
            public void $name() throws ${PsiHelper.fqn("java.lang.Exception", isPreview)} {                        
               $methodBody
            }""".trimIndent()
    }

    /**
     * A block comment rather than a line comment, so the marker can sit inside an expression or
     * argument list.
     */
    override fun todo(text: String): String {
        return "/*TODO $text*/"
    }

    override fun classRef(fqn: String): String {
        return "$fqn.class"
    }

    private fun AnnotationDescriptor.toText(isPreview: Boolean): String {
        return StringBuilder()
                .append("@")
                .append(PsiHelper.fqn(fqn, isPreview))
                .also {
                    if (this.params.isNotEmpty()) {
                        it.append(this.params.entries.map { (key, value) ->
                            val valueText = if (value is Collection<*>) {
                                value.joinToString(", ", "{", "}")
                            } else {
                                value
                            }
                            if (key == null) {
                                valueText
                            } else {
                                "$key=$valueText"
                            }
                        }.joinToString(", ", "(", ")"))
                    }
                }
                .toString()
    }

    override fun restTemplateTestCase(
        endpointInfo: EndpointInfo,
        parameters: List<WebTestParameterModel>,
        securityModel: WebTestSecurityModel?,
        returnType: PsiType,
        requestMethod: RequestMethod,
        restTemplateField: String,
        isPreview: Boolean
    ): String {
        // For example, GET gives the variable name "getResponse" and POST gives "postResponse".
        val responseVariable = requestMethod.name.lowercase() + "Response"
        val returnTypeFqn = calculateReturnType(returnType)
        return StringBuilder().apply {
            // Every parameter gets its own declaration line, and one blank line follows the block.
            // With no parameters, nothing is emitted here.
            if (parameters.isNotEmpty()) {
                parameters.forEach {
                    this.append(paramInitTemplate(it.name, it.originalType.type, it.initialValue, isPreview))
                    this.append('\n')
                }
                this.append('\n')
            }
            this.append(httpHeadersTemplate(requestMethod, parameters, isPreview))
            this.append(PsiHelper.fqn("org.springframework.http.ResponseEntity", isPreview) + "<${PsiHelper.fqn(returnTypeFqn, isPreview)}>")
                    .append(" $responseVariable = ")
                    .append(restTemplateField)

            // When a security model is present, the generated chain becomes
            // field.withBasicAuth("user","pass") followed by a line break and then the exchange
            // call. Without one, the call follows the field name directly.
            securityModel?.let {
                append(".withBasicAuth(\"${it.userName}\",\"${it.password}\")")
                append('\n')
            }
            this.append(".")
            this.append(exchangeTemplate(endpointInfo, parameters, requestMethod, returnTypeFqn, isPreview))
                    .append(";")
                    .append('\n')

            // The expected status comes from responseStatus and is compared with the actual
            // response's getStatusCode().
            this.append(PsiHelper.fqn("org.junit.jupiter.api.Assertions", isPreview) + ".assertEquals")
                    .append("(")
                    .append(PsiHelper.fqn("org.springframework.http.HttpStatus", isPreview) + ".${responseStatus(requestMethod)}")
                    .append(", $responseVariable.getStatusCode());")
        }.toString()
    }

    private fun httpHeadersTemplate(requestMethod: RequestMethod, parameters: List<WebTestParameterModel>, isPreview: Boolean): String {
        // Only these three methods send a body, so every other method gets no header declaration.
        val methodsWithBody = arrayOf(RequestMethod.PUT, RequestMethod.PATCH, RequestMethod.POST)
        if (!methodsWithBody.contains(requestMethod)) {
            return ""
        }

        val requestParameterModel = parameters.requestBodyParameters()
        // The same first-body-parameter-with-name test decides in exchangeTemplate whether ",
        // httpHeaders" is passed. Changing one without the other leaves an undeclared variable or
        // an unused one in the generated code.
        val param = requestParameterModel.firstOrNull()?.takeIf { it.name != null }
        return param?.let {
            StringBuilder().apply {
                val headersClassName = PsiHelper.fqn("org.springframework.http.HttpHeaders", isPreview)
                append("$headersClassName httpHeaders = new $headersClassName();").append('\n')
                append("httpHeaders.set($headersClassName.CONTENT_TYPE, ${PsiHelper.fqn("org.springframework.http.MediaType", isPreview)}.APPLICATION_JSON_VALUE);").append('\n')
            }.toString()
        } ?: ""
    }

    // Collections are mapped to array types, ResponseEntity to its body type
    private fun calculateReturnType(returnType: PsiType): String {
        // Erasure drops type arguments. For example, List<Foo> becomes "java.util.List", which is
        // the fallback when no element or body type can be extracted.
        val returnTypeFqn = TypeConversionUtil.erasure(returnType).canonicalText
        // Collections are checked first; e.g. List<Foo> becomes "Foo[]", ResponseEntity<List<Foo>>
        // recurses to "Foo[]". If extraction gives null, the erased canonical text is used.
        return (if (InheritanceUtil.isInheritor(returnType, "java.util.Collection")) {
            extractCollectionType(returnType)
        } else if (InheritanceUtil.isInheritor(returnType, "org.springframework.http.ResponseEntity")) {
            extractResponseEntityType(returnType)
        } else {
            null
        }) ?: returnTypeFqn
    }

    private fun extractResponseEntityType(returnType: PsiType): String? {
        // Takes the first type argument and runs it through calculateReturnType again. A raw
        // ResponseEntity has no arguments, so the result is null and the caller falls back to the
        // erased name.
        return (returnType as? PsiClassType)?.parameters?.firstOrNull()?.let {
            calculateReturnType(it)
        }
    }

    private fun extractCollectionType(returnType: PsiType): String? {
        return (returnType as? PsiClassType)?.parameters?.firstOrNull()?.let {
            // A wildcard such as "? extends Foo" is replaced by its bound, giving "Foo[]". An
            // unbounded "?" has no bound, so the whole function returns null through the non-local
            // return.
            val psiType = if (it is PsiWildcardType) {
                val bound = it.bound
                if (bound == null) {
                    return null
                }
                bound
            } else it
            psiType.canonicalText + "[]"
        }
    }
    /**
     * Each parameter is declared with the type produced by Fqn.STRING, and its value literal comes
     * from wrapValue.
     */
    override fun paramInitTemplate(name: String, psiType: PsiType, initialValue: String?, isPreview: Boolean): String {
        return StringBuilder()
                .append(Fqn.STRING.getName(!isPreview))
                .append(" ")
                .append(name)
                .append(" = ")
                .append(wrapValue(initialValue))
                .append(";")
                .toString()
    }

    /**
     * A null value becomes the literal null. Text containing a newline becomes a text block on
     * projects at JDK 15 or later, and is otherwise split into lines by JsonStringUtils. A
     * single-line value is only quoted.
     */
    override fun wrapValue(initialValue: String?): String {
        return if (initialValue == null) {
            "null"
        } else if (initialValue.contains("\n")) {
            if (isJava15()) {
                with(JsonStringUtils) { initialValue.wrapToMultiline() }
            } else {
                with(JsonStringUtils) { initialValue.splitStringToLines() }
            }
        } else {
            with(JsonStringUtils) { initialValue.wrapStringWithQuotes() }
        }
    }

    private fun isJava15(): Boolean {
        // Text blocks became a standard Java feature in JDK 15, so the project language level
        // decides which multiline form is safe to emit.
        return LanguageLevelProjectExtension.getInstance(project).languageLevel.isAtLeast(LanguageLevel.JDK_15)
    }

    private fun responseStatus(requestMethod: RequestMethod): String {
        // Only POST expects CREATED; every other method expects OK. Because this is an exhaustive
        // when over the enum, adding a RequestMethod constant makes this fail to compile until it
        // is mapped.
        return when(requestMethod) {
            RequestMethod.GET,
            RequestMethod.HEAD,
            RequestMethod.PUT,
            RequestMethod.PATCH,
            RequestMethod.DELETE,
            RequestMethod.OPTIONS,
            RequestMethod.TRACE -> "OK"
            RequestMethod.POST -> "CREATED"
        }
    }

    private fun exchangeTemplate(endpointInfo: EndpointInfo, parameters: List<WebTestParameterModel>, requestMethod: RequestMethod, returnTypeFqn: String, isPreview: Boolean): String {
        val pathParams = parameters.pathParameters()
        val requestParams = parameters.requestParameters()
        val requestParamsModels = parameters.requestBodyParameters()

        // The generated expression concatenates a localServerPort identifier, which must exist in
        // the generated test class for the output to compile.
        val serverUrl = "\"http://localhost:\" + localServerPort + \""
        val pathUrl = endpointInfo.fullUrl()
        // Each request parameter becomes a URI template placeholder. For example, parameters q and
        // page on "/users/{id}" give "/users/{id}?q={q}&page={page}".
        val paramsUrl = if (requestParams.isNotEmpty()) {
            requestParams.joinToString("&", "?") {"${it.name}={${it.name}}"}
        } else {
            ""
        }
        val fullUrl = "$serverUrl$pathUrl$paramsUrl\""

        return when(requestMethod) {
            RequestMethod.GET -> {
                StringBuilder()
                        .apply {
                            append("getForEntity")
                            append("(\n")
                            append(fullUrl)
                            append(",\n")
                            append("${PsiHelper.fqn(returnTypeFqn, isPreview)}.class")

                            // The names are passed as positional URI variables, path parameters
                            // first and then request parameters. Their order must therefore match
                            // the order of the placeholders in the URL.
                            params(pathParams + requestParams)
                            append("\n")
                            append(")")
                        }
                        .toString()
            }
            RequestMethod.HEAD,
            RequestMethod.DELETE,
            RequestMethod.OPTIONS,
            RequestMethod.TRACE -> {
                StringBuilder()
                        .apply {
                            append("exchange")
                            append("(\n")
                            append(fullUrl)
                            append(",\n")

                            // The enum constant name is reused as the Spring HttpMethod constant,
                            // for example HttpMethod.DELETE.
                            append("${PsiHelper.fqn("org.springframework.http.HttpMethod", isPreview)}.${requestMethod.name},\n")
                            append("${PsiHelper.fqn("org.springframework.http.HttpEntity", isPreview)}.EMPTY,\n")
                            append("$returnTypeFqn.class")

                            params(pathParams + requestParams)
                            append("\n")
                            append(")")
                        }.toString()
            }
            RequestMethod.PUT,
            RequestMethod.PATCH,
            RequestMethod.POST -> {
                StringBuilder()
                        .apply {
                            val param = requestParamsModels.firstOrNull()
                            append("exchange")
                            append("(\n")
                            append(fullUrl)
                            append(",\n")

                            append("${PsiHelper.fqn("org.springframework.http.HttpMethod", isPreview)}.${requestMethod.name},\n")
                            // With a named body parameter this renders new HttpEntity<>(body,
                            // httpHeaders). Without one it renders new HttpEntity<>().
                            append("new ${PsiHelper.fqn("org.springframework.http.HttpEntity", isPreview)}")
                                    .append("<>")
                                    .append("(")
                                    .append(param?.name ?: "")
                                    .also {
                                        if (param?.name != null) {
                                            it.append(", httpHeaders")
                                        }
                                    }
                                    .append("),")
                            append("\n")
                            append("${PsiHelper.fqn(returnTypeFqn, isPreview)}.class")

                            // The body travels in the HttpEntity; path and request parameters
                            // fill the URL placeholders.
                            params(pathParams + requestParams)
                            append("\n")
                            append(")")
                        }
                        .toString()
            }
        }
    }

    /**
     * The prefix ",\n" places each name as an extra argument after the class literal. An empty
     * list adds nothing, so the call ends right after the class literal.
     */
    private fun StringBuilder.params(params: List<WebTestParameterModel>) {
        if (params.isNotEmpty()) {
            append(params.joinToString(",\n", ",\n") { it.name })
        }
    }
}
