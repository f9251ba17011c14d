/*
 * Builds an OpenAPI specification model from Spring controller code, reading it through PSI and
 * UAST. The module, class and method entry points all lead into the private class-level generator.
 * It asks EndpointsService for the class's REST endpoints, turns each into a path with one
 * operation per HTTP method, then groups the operations that share a URL. One schemas map is
 * shared by every endpoint of a class so that OpenApiUtils.getOasSchema can register referenced
 * types as components. One operation-id set is shared across every controller of a module, and the
 * per-controller results are then merged.
 */
package com.telsaria.ampsbb.frontend.openapi.generator

import com.telsaria.ampsbb.frontend.openapi.model.OasComponents
import com.telsaria.ampsbb.frontend.openapi.model.OasEndpointPath
import com.telsaria.ampsbb.frontend.openapi.model.OasMediaTypeObject
import com.telsaria.ampsbb.frontend.openapi.model.OasOperation
import com.telsaria.ampsbb.frontend.openapi.model.OasParameter
import com.telsaria.ampsbb.frontend.openapi.model.OasParameterIn
import com.telsaria.ampsbb.frontend.openapi.model.OasProperty
import com.telsaria.ampsbb.frontend.openapi.model.OasRequestBody
import com.telsaria.ampsbb.frontend.openapi.model.OasResponse
import com.telsaria.ampsbb.frontend.openapi.model.OasSchema
import com.telsaria.ampsbb.frontend.openapi.model.OasSchemaType
import com.telsaria.ampsbb.frontend.openapi.model.OpenApiSpecification
import com.telsaria.ampsbb.frontend.openapi.utils.OpenApiUtils
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.exceptionhandler.HttpStatus
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.EndpointScope
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.util.SmartList
import com.intellij.webSymbols.utils.NameCaseUtils
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameterEx
import org.jetbrains.uast.toUElement

/**
 * A project-level service obtained through getInstance; its only field is a read-only status
 * array, so everything that accumulates lives in the maps and sets passed between calls.
 */
@Service(Service.Level.PROJECT)
class OpenApiModelGenerator(val project: Project) {

    /**
     * Passing a null method means no method filter applies, so every REST endpoint of the class is
     * included.
     */
    fun generateModel(psiClass: PsiClass, existingOperationIds: MutableSet<String>): OpenApiSpecification {
        return generateModel(psiClass, null, existingOperationIds)
    }

    fun generateModel(psiMethod: PsiMethod, existingOperationIds: MutableSet<String>): OpenApiSpecification {
        // The method must be declared inside a class, since its class supplies the
        // controller-level mapping and endpoint list.
        val psiClass = psiMethod.containingClass!!
        return generateModel(psiClass, psiMethod, existingOperationIds)
    }

    private fun generateModel(psiClass: PsiClass, psiMethod: PsiMethod?, existingOperationIds: MutableSet<String>): OpenApiSpecification {
        val endpointService = EndpointsService.getInstance(project)
        val schemas = mutableMapOf<String, OasSchema>()
        // With checkBases set, this also returns same-signature methods from supertypes, so an
        // endpoint that Spring registers on an inherited or overridden declaration still matches
        // the chosen method. With no method it stays empty and is never consulted.
        val allInheritedMethods = psiMethod?.let { psiClass.findMethodsBySignature(it, true)?.toSet() } ?: emptySet()
        // Grouping by path merges separate handlers on one URL; for example, a GET handler and a
        // POST handler on /users become one path with two operations.
        val endpointPaths = endpointService.readControllerEndpoints(psiClass)
            .filter { it.scope == EndpointScope.REST && it.isMethod() }
            .filter { psiMethod == null || allInheritedMethods.contains(it.psiElement as? PsiMethod) }
            .mapNotNull { createEndpointPath(psiClass, it, schemas, existingOperationIds) }
            .groupBy { it.path }
            .map { (url, endpoints) -> OasEndpointPath(url, null, endpoints.flatMap { it.operations}) }
        // The schemas map has already been filled by the eager list operations above, so the
        // components include every type those endpoints referenced.
        return OpenApiSpecification(endpointPaths, OasComponents(schemas))
    }

    /**
     * PSI may only be read under a read action. Sorting by qualified name makes the order in which
     * controllers claim operation ids independent of search order, so repeated runs give the same
     * ids.
     */
    fun generateModel(module: Module): OpenApiSpecification = runReadAction {
        val existingOperationIds = mutableSetOf<String>()
        BeanSearch.getInstance(project).queryControllers(module.moduleScope)
            .filter { BeanSearch.isRestController(it) }
            .sortedBy { it.qualifiedName }
            .map { generateModel(it, existingOperationIds) }
            .toList()
            .squashOpenApiSpecifications()
    }

    /**
     * Paths are concatenated without regrouping, so the same URL served by two controllers appears
     * as two path entries.
     */
    private fun List<OpenApiSpecification>.squashOpenApiSpecifications(): OpenApiSpecification {
        return when {
            // A single spec is returned unchanged; an empty list falls through and yields a spec
            // with no paths and no schemas.
            this.size == 1 -> this.first()
            else -> {
                val endpointPaths = map { it.paths }.flatten()
                val allSchemas = mutableMapOf<String, OasSchema>()
                // When two controllers register a schema under the same name, the first one in
                // controller order is kept.
                this.forEach { spec ->
                    spec.components?.schemas?.forEach { (className, schema) ->
                        if (!allSchemas.containsKey(className)) allSchemas.put(className, schema)
                    }
                }
                OpenApiSpecification(endpointPaths, OasComponents(allSchemas))
            }
        }
    }

    private fun createEndpointPath(psiClass: PsiClass, endpointInfo: EndpointInfo, schemas: MutableMap<String, OasSchema>, existingOperationIds: MutableSet<String>): OasEndpointPath? {
        // Returning null makes the caller's mapNotNull drop endpoints that have no mapping or no
        // UAST form.
        val requestMapping = endpointInfo.requestMapping ?: return null
        // The caller keeps only endpoints for which isMethod() is true, and this cast relies on
        // that filter.
        val psiMethod = endpointInfo.psiElement as PsiMethod
        val uMethod = psiMethod.toUElement(UMethod::class.java) ?: return null
        // The id is generated once per HTTP method of the mapping, so every operation gets its own id.
        val tagMethod = psiClass.name?.let { listOf(NameCaseUtils.toKebabCase(it)) } ?: emptyList()
        // Parameters that EndpointParam.invoke cannot classify are dropped and appear nowhere in
        // the operation.
        val endpointParams = uMethod.uastParameters
            .filterIsInstance<UParameterEx>()
            .mapNotNull { EndpointParam.invoke(it.javaPsi) }


        val operations = requestMapping.getMethods()
            .map { method ->
                val uniqueOperationId = OpenApiUtils.generateOperationId(uMethod.name, existingOperationIds)
                OasOperation.Builder(method).build {
                    tags = tagMethod
                    operationId = uniqueOperationId
                    deprecated = uMethod.isDeprecated
                    requestBody = getRequestBody(endpointParams, schemas, requestMapping)
                    responses = getMappingResponse(uMethod, schemas, requestMapping)

                    // The order of these calls fixes the output order: path, query, cookie and
                    // header parameters, then model attributes, class-level headers and
                    // unannotated parameters.
                    parameters = SmartList<OasParameter>().apply {
                        addParameters(buildOasPathParams(uMethod, endpointParams, schemas))
                        addParameters(buildOasQueryParams(endpointParams, schemas))
                        addParameters(buildOasCookieParams(endpointParams, schemas))
                        addParameters(buildOasHeaderParams(endpointParams, schemas, requestMapping))
                        addParameters(buildModelAttributeParams(endpointParams, schemas))

                        addParameters(buildOasControllerHeaderParams(psiClass))
                        addParameters(buildParamsWithoutAnnotations(endpointParams, schemas))
                    }
                }
            }

        val url = endpointInfo.fullUrl()
        return OasEndpointPath(url, null, operations)
    }

    /**
     * A mapping that names no HTTP method becomes one operation for every RequestMethod entry,
     * each with its own id.
     */
    private fun RequestMapping.getMethods() = when {
        method.isEmpty() -> RequestMethod.entries
        else -> method
    }

    private fun getRequestBody(
        endpointParams: List<EndpointParam>,
        schemas: MutableMap<String, OasSchema>,
        requestMapping: RequestMapping
    ): OasRequestBody? {
        // Only the first @RequestBody parameter is used; without one, the request parts are tried
        // as a multipart body.
        val requestBodyParam = endpointParams.firstOrNull { it is EndpointParam.RequestBody }
            ?: return getMultipartRequestBody(endpointParams, schemas, requestMapping)

        // Each declared consumes type maps to the same schema. If the body type has no schema, the
        // operation gets no request body at all.
        val contentTypes = requestMapping.consumes.ifEmpty { listOf("application/json") }
        val oasSchema = OpenApiUtils.getOasSchema(requestBodyParam.type, schemas) ?: return null
        val content = contentTypes.associateWith { oasSchema }

        return OasRequestBody(content, requestBodyParam.required)
    }

    private fun getMultipartRequestBody(
        endpointParams: List<EndpointParam>,
        schemas: MutableMap<String, OasSchema>,
        requestMapping: RequestMapping
    ): OasRequestBody? {
        // This list is filled as a side effect inside the lazy sequence, so it is complete only
        // after toList runs, before the schema below reads it.
        val requiredParams = mutableListOf<String>()
        val properties = endpointParams
            .asSequence()
            .filterIsInstance<EndpointParam.RequestPart>()
            .mapNotNull { param ->
                if (param.required) {
                    requiredParams.add(param.name)
                }

                OpenApiUtils.getOasSchema(param.type, schemas)?.let {
                    OasProperty(param.name, it)
                }
            }
            .toList()

        // An endpoint with no resolvable request parts therefore has no request body.
        if (properties.isEmpty()) {
            return null
        }

        val oasSchema = OasSchema(OasSchemaType.OBJECT, properties = properties, required = requiredParams)
        val contentTypes = requestMapping.consumes.ifEmpty { listOf("multipart/form-data") }
        val content = contentTypes.associateWith { oasSchema }
        // The body as a whole is marked optional; which parts are required is recorded in the
        // object schema's required list.
        return OasRequestBody(content, false)
    }

    private fun getMappingResponse(uMethod: UMethod, schemas: MutableMap<String, OasSchema>, requestMapping: RequestMapping): List<OasResponse> {
        val produces = requestMapping.produces.ifEmpty { listOf("*/*") }
        val mediaTypeObject = uMethod.returnType
            ?.let { OpenApiUtils.getOasSchema(it, schemas) }
            ?.let { OasMediaTypeObject(it) }
        // A return type without a schema yields a response with empty content rather than no
        // response.
        val content = mediaTypeObject
            ?.let { produces.associateWith { mediaTypeObject } }
            ?: emptyMap()

        val psiMethod = uMethod.javaPsi
        val responseStatus = ControllerParser.getInstance(project).getResponseStatus(psiMethod)
        // The status from the controller parser is matched against the enum names; an absent or
        // unknown status falls back to 200 OK.
        val httpStatus = httpStatuses.firstOrNull { it.name == responseStatus } ?: HttpStatus.OK
        val code = httpStatus.value().toString()
        val codeDescription = httpStatus.reasonPhrase

        return listOf(OasResponse(code, codeDescription, content))
    }

    /**
     * Builders are built and appended in the order given, so each group keeps its internal order.
     */
    private fun MutableList<OasParameter>.addParameters(builders: List<OasParameter.Builder>) {
        builders.forEach { this.add(it.build()) }
    }

    /**
     * Path: This is used together with Path Templating, where the URL is parametrized.
     *
     * The name of the parameter in the Path needs to correspond to the parameter inside the path field.
     */
    private fun buildOasPathParams(
        uMethod: UMethod, endpointParams: List<EndpointParam>, schemas: MutableMap<String, OasSchema>
    ): List<OasParameter.Builder> {
        // Any @MatrixVariable parameter suppresses every path parameter of the method. The check
        // reads the raw UAST parameters, not the classified list.
        val hasMatrixVariables = uMethod.uastParameters.any {
            it.findAnnotation("org.springframework.web.bind.annotation.MatrixVariable") != null
        }
        if (hasMatrixVariables) return emptyList()
        return endpointParams
            .filterIsInstance<EndpointParam.PathVariable>()
            .map { createParameterBuilder(it, OasParameterIn.PATH, schemas) }
    }

    /**
     * Query: A good example of this is a filter that is used when trying to sort data retrieved within a collection.
     *
     * The URL would look something like this: http://example.com/resources?sort=price
     */
    private fun buildOasQueryParams(
        endpointParams: List<EndpointParam>, schemas: MutableMap<String, OasSchema>
    ): List<OasParameter.Builder> {
        // Cookie and header variables are excluded here so that each one appears only under its
        // own location and not also as a query parameter.
        return endpointParams.mapNotNull {
            if (it is EndpointParam.RequestParam
                && it !is EndpointParam.CookieVariable
                && it !is EndpointParam.RequestHeaderVariable
            ) {
                createParameterBuilder(it, OasParameterIn.QUERY, schemas)
            } else null
        }
    }

    /**
     * Cookie: They are passed using the cookie as the name indicates.
     *
     * The parameter can be passed as: Cookie: forests=Spruce
     */
    private fun buildOasCookieParams(
        endpointParams: List<EndpointParam>, schemas: MutableMap<String, OasSchema>
    ): List<OasParameter.Builder> {
        return endpointParams
            .filterIsInstance<EndpointParam.CookieVariable>()
            .map { createParameterBuilder(it, OasParameterIn.COOKIE, schemas) }
    }

    /**
     * Header: All parameters that are defined as header parameters are expected to be in the HTTP request headers.
     */
    private fun buildOasHeaderParams(
        endpointParams: List<EndpointParam>, schemas: MutableMap<String, OasSchema>, requestMapping: RequestMapping
    ): List<OasParameter.Builder> {
        return buildList {
            endpointParams
                .filterIsInstance<EndpointParam.RequestHeaderVariable>()
                .forEach { add(createParameterBuilder(it, OasParameterIn.HEADER, schemas)) }

            // Header conditions from the method mapping follow the annotated header parameters.
            addAll(parseHeaders(requestMapping.headers))
        }
    }

    /**
     * Headers required by the class-level mapping are added to every operation of the class.
     */
    private fun buildOasControllerHeaderParams(psiClass: PsiClass): List<OasParameter.Builder> {
        val mapping = ControllerParser.getInstance(project).getRequestMapping(psiClass) ?: return emptyList()
        return parseHeaders(mapping.headers)
    }

    private fun parseHeaders(headers: List<String>): List<OasParameter.Builder> {
        if (headers.isEmpty()) return emptyList()

        // Each condition is split on '=', and only the first two pieces are used. For example,
        // "X-Version=1, 2" gives header X-Version with enum values "1" and "2", while "X-Flag"
        // gives a string schema with no enum.
        return headers.map { headerString ->
            val splitHeader = headerString.split('=')
            val header = splitHeader[0].trim()
            val values = when (splitHeader.size) {
                1 -> null
                else -> splitHeader[1]
            }
            val enumValues = values?.split(',')?.map { it.trim() }

            OasParameter.Builder(header, OasParameterIn.HEADER).apply {
                schema = OasSchema(OasSchemaType.STRING, enumValues = enumValues)
            }
        }
    }

    private fun createParameterBuilder(
        param: EndpointParam, place: OasParameterIn, schemas: MutableMap<String, OasSchema>
    ): OasParameter.Builder {
        return OasParameter.Builder(param.name, place).apply {
            required = param.required
            val oasSchema = OpenApiUtils.getOasSchema(param.type, schemas)
            if (param is EndpointParam.RequestParam) {
                // Request parameters carry their default value into a copy of the schema, so the
                // shared schema stays unchanged; an empty default counts as no default.
                schema = oasSchema?.copy(defaultValue = param.defaultValue.takeIf { it.isNotEmpty() })
            } else {
                schema = oasSchema
            }
        }
    }

    private fun buildModelAttributeParams(
        endpointParams: List<EndpointParam>, schemas: MutableMap<String, OasSchema>
    ): List<OasParameter.Builder> {
        // Model attributes are exposed as query parameters, using the attribute's own name and
        // type schema.
        return endpointParams
            .filterIsInstance<EndpointParam.ModelAttribute>()
            .map { createParameterBuilder(it, OasParameterIn.QUERY, schemas) }
    }

    private fun buildParamsWithoutAnnotations(
        endpointParams: List<EndpointParam>, schemas: MutableMap<String, OasSchema>
    ): List<OasParameter.Builder> {
        // Unannotated class and reserved parameters become required query parameters, with no
        // default value.
        return endpointParams
            .filter { it is EndpointParam.ClassVariable || it is EndpointParam.ReservedVariable }
            .map {
                OasParameter.Builder(it.name, OasParameterIn.QUERY).apply {
                    required = true
                    schema = OpenApiUtils.getOasSchema(it.type, schemas)
                }
            }
    }

    /**
     * The status entries are read once per generator instead of once per response.
     */
    private val httpStatuses = HttpStatus.entries.toTypedArray()

    companion object {
        // Returns the project's single instance of this service.
        fun getInstance(project: Project): OpenApiModelGenerator = project.service()
    }

}
