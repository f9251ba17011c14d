/*
 * Builds a Connekt request template model from a Spring request mapping and its endpoint
 * parameters. createRequestTemplateModel joins an optional context path with the mapping's path
 * and takes the HTTP method from the mapping. It hands body, query and Content-Type header
 * construction to private helpers. The body is a multipart file part when the request-body
 * parameter's type is MultipartFile, and otherwise text produced by the project's
 * JsonGeneratorService. The factory is a project-level IntelliJ service obtained through
 * getInstance.
 */
package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampsbb.json.service.JsonGeneratorService
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTypesUtil

import io.amplicode.connekt.intellij.template.ConnektRequestTemplateModel
import io.amplicode.connekt.intellij.template.ExpressionTemplateParam
import io.amplicode.connekt.intellij.template.RequestBody
import io.amplicode.connekt.intellij.template.StringTemplateParam

@Service(Service.Level.PROJECT)
class RequestTemplateModelFactory(private val project: Project) {

    fun createRequestTemplateModel(
        requestMapping: RequestMapping,
        endpointParams: List<EndpointParam>,
        hosts: List<String> = emptyList(),
        contextPath: String? = null,
    ): ConnektRequestTemplateModel {
        // Only the first declared path is used; with no paths the template path is an empty
        // string.
        val path = requestMapping.path.firstOrNull() ?: ""
        val fullPath: String = when {
            // Example: context "/api/" and path "/users" give "/api/users"; a null or blank
            // context path leaves the path unchanged.
            contextPath.isNullOrBlank() -> path
            else -> contextPath.trimEnd('/') + '/' + path.trimStart('/')
        }
        val method = calcMethod(requestMapping)

        val body = createBody(endpointParams)
        val queryParams = createQueryParams(endpointParams)
        val headers = buildList {
            calcContentType(requestMapping)?.let {
                add("Content-Type" to it)
            }
        }
        return ConnektRequestTemplateModel(
            method = method,
            urls = hosts,
            path = fullPath,
            query = queryParams,
            headers = headers,
            body = body
        )
    }

    private fun calcMethod(requestMapping: RequestMapping): String {
        // first() throws NoSuchElementException when the mapping declares no method; the when
        // covers every RequestMethod, so it needs no else branch.
        val name = when (requestMapping.method.first()) {
            RequestMethod.GET -> "GET"
            RequestMethod.POST -> "POST"
            RequestMethod.HEAD -> "HEAD"
            RequestMethod.PUT -> "PUT"
            RequestMethod.PATCH -> "PATCH"
            RequestMethod.DELETE -> "DELETE"
            RequestMethod.OPTIONS -> "OPTIONS"
            RequestMethod.TRACE -> "TRACE"
        }
        return name
    }

    private fun calcContentType(requestMapping: RequestMapping): String? {
        // The first consumes value wins; otherwise POST and PATCH get an empty Content-Type value,
        // while other methods return null so the caller adds no header.
        requestMapping.consumes.firstOrNull()?.let {
            return it
        }
        return when (requestMapping.method.first()) {
            RequestMethod.POST, RequestMethod.PATCH -> ""
            else -> null
        }
    }

    private fun createBody(endpointParams: List<EndpointParam>): RequestBody? {
        // Only the first RequestBody parameter is considered; if there is none, or its type is
        // null, the template has no body.
        val requestBodyParam = endpointParams.asSequence()
            .filterIsInstance<EndpointParam.RequestBody>()
            .firstOrNull() ?: return null
        val type = requestBodyParam.type ?: return null
        return if (PsiTypesUtil.classNameEquals(type, "org.springframework.web.multipart.MultipartFile")) {
            RequestBody.Multipart(
                listOf(
                    RequestBody.Multipart.Part.File(
                        StringTemplateParam(requestBodyParam.name),
                        StringTemplateParam(requestBodyParam.name),
                        ExpressionTemplateParam("TODO()"),
                    )
                )
            )
        } else {
            val json = JsonGeneratorService.getInstance(project).getDefaultValue(type)
            RequestBody.Text(json)
        }
    }

    private fun createQueryParams(endpointParams: List<EndpointParam>): List<Pair<String, String>> {
        // sequence lets each parameter produce zero, one or several pairs, which flatMap
        // concatenates in parameter order.
        return endpointParams.flatMap { param ->
            sequence {
                when (param) {
                    is EndpointParam.RequestParam -> when (param) {
                        is EndpointParam.RequestHeaderVariable -> {
                            // skip
                        }

                        else -> {
                            yield(param.name to param.defaultValue)
                        }
                    }

                    is EndpointParam.PageableVariable -> {
                        // A pageable parameter expands to page and size, with defaults 0 and 10.
                        // Sort is added only when there is a default sort: "name" with no
                        // direction gives the value "name,ASC" wrapped in quotes.
                        yield("page" to (param.defaultPage ?: "0"))
                        yield("size" to (param.defaultSize ?: "10"))
                        param.defaultSort?.let {
                            yield(
                                "sort" to "\"$it,${param.defaultDirection ?: "ASC"}\""
                            )
                        }
                    }

                    else -> {
                        // skip
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Fetches the single per-project instance from the project's service container.
         */
        fun getInstance(project: Project): RequestTemplateModelFactory {
            return project.service<RequestTemplateModelFactory>()
        }
    }
}
