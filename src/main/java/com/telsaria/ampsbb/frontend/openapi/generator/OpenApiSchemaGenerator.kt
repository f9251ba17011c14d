/*
 * Turns an OpenApiSpecification built by OpenApiModelGenerator for a class, a method or a whole
 * module into an OpenAPI 3.0.3 document, and saves it as a file. The public generateFile overloads
 * build the model and pass it to the private generateFile. That method calls
 * generateFormattedOpenApiText, which builds a Jackson tree through the generate* helpers,
 * serializes it as JSON or YAML, and reflows the text with the IDE formatter through a temporary
 * PSI file. createOrEditOpenApiFile then finds the target directory inside a read action, may ask
 * before overwriting, and writes the text inside a write action. Both factories and the model
 * generator are created once per service instance and shared by every call.
 */
package com.telsaria.ampsbb.frontend.openapi.generator

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.util.FileUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiFile
import com.telsaria.ampsbb.frontend.openapi.action.FileType
import com.telsaria.ampsbb.frontend.openapi.action.OpenApiSchemaModel
import com.telsaria.ampsbb.frontend.openapi.action.SaveAs
import com.telsaria.ampsbb.frontend.openapi.model.OasComponents
import com.telsaria.ampsbb.frontend.openapi.model.OasEndpointPath
import com.telsaria.ampsbb.frontend.openapi.model.OasOperation
import com.telsaria.ampsbb.frontend.openapi.model.OasParameter
import com.telsaria.ampsbb.frontend.openapi.model.OasRequestBody
import com.telsaria.ampsbb.frontend.openapi.model.OasResponse
import com.telsaria.ampsbb.frontend.openapi.model.OasSchema
import com.telsaria.ampsbb.frontend.openapi.model.OasSchemaType
import com.telsaria.ampsbb.frontend.openapi.model.OasTag
import com.telsaria.ampsbb.frontend.openapi.model.OpenApiSpecification
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.lang.Language
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import java.io.StringWriter

/**
 * Registered as a project-level service, so callers get one instance per project through
 * getInstance.
 */
@Service(Service.Level.PROJECT)
class OpenApiSchemaGenerator(val project: Project) {

    private val jsonFactory = JsonFactory()
    /**
     * The YAML factory turns off the document start marker, so YAML output begins directly with
     * the openapi key and has no leading "---" line.
     */
    private val yamlFactory = YAMLFactory()
        .configure(YAMLGenerator.Feature.WRITE_DOC_START_MARKER, false)
    /**
     * The model generator is looked up once, when the service is constructed, and the same
     * instance is reused for every generateFile call.
     */
    private val openApiModelGenerator = OpenApiModelGenerator.getInstance(project)

    companion object {
        fun getInstance(project: Project) = project.service<OpenApiSchemaGenerator>()
    }

    /**
     * Returns null before any model is built when the class has no module, because the server port
     * is read from module properties. Each call passes a new empty LinkedHashSet.
     */
    fun generateFile(model: OpenApiSchemaModel, psiClass: PsiClass): PsiFile? {
        val module = psiClass.module() ?: return null
        val openApiSpecification = openApiModelGenerator.generateModel(psiClass, LinkedHashSet())

        return generateFile(model, openApiSpecification, module)
    }

    /**
     * Same flow as the class overload, starting from a single method.
     */
    fun generateFile(model: OpenApiSchemaModel, psiMethod: PsiMethod): PsiFile? {
        val module = psiMethod.module() ?: return null
        val openApiSpecification = openApiModelGenerator.generateModel(psiMethod, LinkedHashSet())

        return generateFile(model, openApiSpecification, module)
    }

    /**
     * Builds the model from the whole module. Here a null result can only come from
     * createOrEditOpenApiFile.
     */
    fun generateFile(model: OpenApiSchemaModel, module: Module): PsiFile? {
        val openApiSpecification = openApiModelGenerator.generateModel(module)

        return generateFile(model, openApiSpecification, module)
    }

    fun generateRawOpenApiText(
        module: Module,
        openApiSpecification: OpenApiSpecification,
        format: FileType
    ): String {
        // Only FileType.JSON selects the JSON factory; every other format value produces YAML.
        val factory = if (format == FileType.JSON) jsonFactory else yamlFactory
        return generateOpenApiSpecificationText(openApiSpecification, factory, module)

    }

    fun generateFormattedOpenApiText(
        module: Module,
        openApiSpecification: OpenApiSpecification,
        format: FileType
    ): String {
        val isJsonFormat = format == FileType.JSON
        val rawOpenApiText = generateRawOpenApiText(module, openApiSpecification, format)

        // The raw serializer output is passed through the IDE formatter, so the saved layout
        // follows the project's code style for JSON or YAML.
        return reformatText(rawOpenApiText, isJsonFormat)
    }

    private fun generateFile(
        model: OpenApiSchemaModel,
        openApiSpecification: OpenApiSpecification,
        module: Module
    ): PsiFile? {
        val formattedOpenApiText = generateFormattedOpenApiText(module, openApiSpecification, model.format)
        return createOrEditOpenApiFile(model, formattedOpenApiText)
    }

    private fun reformatText(
        openApiText: String,
        isJsonFormat: Boolean
    ): String {
        // The language IDs are looked up exactly as written. If no language is registered under
        // the ID, the unformatted text is returned unchanged.
        val languageId = if (isJsonFormat) "JSON" else "yaml"
        val language = Language.findLanguageByID(languageId) ?: return openApiText
        // The PSI file is built from the text in memory only and is never saved; it exists just to
        // be reformatted.
        val openApiFile = runReadAction {
            PsiFileFactory.getInstance(project).createFileFromText(language, openApiText)
        }
        // Reformatting changes the in-memory PSI file in place, and the result is read back
        // through openApiFile.text.
        ReformatCodeProcessor(openApiFile, false).runWithoutProgress()

        return openApiFile.text
    }

    /**
     * Case trace: with isShowConfirmDialog true and an existing file, answering NO returns null
     * and nothing is written, while YES overwrites the file. If no file exists, or the flag is
     * false, the file is written without asking.
     */
    fun createOrEditOpenApiFile(model: OpenApiSchemaModel, openApiText: String, isShowConfirmDialog: Boolean = true): PsiFile? {
        // Resolving the directory and looking up the child are virtual file system reads, so they
        // run inside a read action, before any dialog is shown.
        val openApiFile = runReadAction {
            val dir = getDirToSave(model)
            OpenApiFileModel(dir, dir.findChild(model.fileName))
        }

        if (isShowConfirmDialog && openApiFile.exists() && showConfirmOverwriteDialog() == Messages.NO) {
            return null
        }

        return runWriteAction {
            // An existing file is reused; otherwise a file named model.fileName is created in the
            // directory, with this service as the requestor.
            val file = openApiFile.file ?: openApiFile.dir.createChildData(this, model.fileName)
            // saveText replaces the whole file content rather than appending to it.
            VfsUtil.saveText(file, openApiText)
            return@runWriteAction file.toPsiFile(project)
        }
    }

    private fun showConfirmOverwriteDialog() = Messages.showYesNoDialog(
        project,
        SpringBundle.message("dialog.message.confirmFileOverwrite"),
        SpringBundle.message("dialog.title.confirmFileOverwrite"),
        Messages.getQuestionIcon()
    )

    /**
     * With SaveAs.FILE the chosen target directory is used and must have a virtual file. In every
     * other case the scratch root path is resolved and created if it is missing.
     */
    private fun getDirToSave(model: OpenApiSchemaModel) =
        if (model.saveAs == SaveAs.FILE) {
            model.targetDirectory.virtualFile!!
        } else {
            val scratchDir = ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())
            val orCreateDir = FileUtils.getOrCreateDir(scratchDir, project)!!
            orCreateDir.virtualFile!!
        }

    private fun generateOpenApiSpecificationText(
        openApiSpecification: OpenApiSpecification,
        factory: JsonFactory,
        module: Module
    ): String {
        // A new mapper is created on every call around the given factory, so writeTree emits JSON
        // or YAML depending on which factory was passed in.
        val objectMapper = ObjectMapper(factory)

        val rootNode = objectMapper.createObjectNode().apply {
            // The header values are fixed; only the info description changes, taking the project
            // name.
            put("openapi", "3.0.3")
            putObject("info").apply {
                put("title", "OpenAPI definition")
                put("description", "${project.name} API")
                put("version", "1.0.0")
            }

            putArray("servers").apply {
                addObject().apply {
                    val port = getPort(module)
                    put("url", "http://localhost:$port")
                    put("description", "Generated server url")
                }
            }

            val tags = openApiSpecification.tags
            // The tags key is left out completely when the tag list is null or empty.
            if (!tags.isNullOrEmpty()) {
                generateTags(this, tags)
            }

            // The paths object is always written, even when no path produces an entry.
            putObject("paths").apply {
                openApiSpecification.paths.forEach {
                    generatePathNode(this, it)
                }
            }

            // The components key is written only when at least one schema exists, so an empty
            // components object never appears.
            openApiSpecification.components?.let {
                if (it.schemas.isNotEmpty()) {
                    generateComponents(putObject("components"), it)
                }
            }
        }

        val writer = StringWriter()
        // The default pretty printer is added only for JSON; YAML keeps the layout of its own
        // generator.
        val generator = factory.createGenerator(writer).apply {
            if (factory !is YAMLFactory) {
                useDefaultPrettyPrinter()
            }
        }

        objectMapper.writeTree(generator, rootNode)

        return writer.toString()
    }

    /**
     * The property lookup runs inside a read action, and its fallback applies when the lookup
     * returns null.
     */
    private fun getPort(module: Module) = runReadAction {
        PropertiesManager.getDefaultProperty(module, "server.port") ?: "8080"
    }

    /**
     * Each tag always gets a name; its description is written only when it is not empty.
     */
    private fun generateTags(rootNode: ObjectNode, tags: List<OasTag>) {
        rootNode.putArray("tags").apply {
            tags.forEach { tag ->
                val tagName = tag.name
                val tagDescription = tag.description
                addObject().apply {
                    put("name", tagName)
                    if (tagDescription.isNotEmpty()) {
                        put("description", tagDescription)
                    }
                }
            }
        }
    }

    private fun generatePathNode(
        pathsNode: ObjectNode,
        oasPath: OasEndpointPath
    ) {
        // Paths equal to "<unknown>", and paths with no operations, are skipped and leave no key
        // under paths.
        if (oasPath.path == "<unknown>" || oasPath.operations.isEmpty()) {
            return
        }

        // A leading slash is added when missing, so "users/{id}" becomes "/users/{id}" while
        // "/users" is kept as is.
        val path = if (oasPath.path.startsWith('/')) {
            oasPath.path
        } else {
            "/${oasPath.path}"
        }
        // putObject replaces any existing entry with the same key, so when two paths normalize to
        // the same string, the later one wins.
        pathsNode.putObject(path).apply {
            oasPath.summary?.let { put("summary", it) }
            oasPath.operations.forEach {
                generateOperation(this, it)
            }
        }
    }

    private fun generateComponents(
        componentsNode: ObjectNode,
        components: OasComponents
    ) {
        // Each component schema writes its type and its properties; every property is written
        // through generateSchema.
        componentsNode.putObject("schemas").apply {
            components.schemas.forEach { (key, oasSchema) ->
                putObject(key).apply {
                    oasSchema.type?.let { put("type", it.typeName) }
                    oasSchema.properties?.let {
                        putObject("properties").apply {
                            it.forEach { property ->
                                putObject(property.name).apply {
                                    generateSchema(this, property.schema)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun generateOperation(
        pathNode: ObjectNode,
        oasOperation: OasOperation
    ) {
        // The operation is keyed by the method's methodName under the path object, so a later
        // operation with the same method replaces an earlier one.
        pathNode.putObject(oasOperation.method.methodName).apply {
            val tags = oasOperation.tags
            if (tags.isNotEmpty()) {
                putArray("tags").apply {
                    tags.forEach {
                        add(it)
                    }
                }
            }
            oasOperation.summary?.let { put("summary", it) }
            oasOperation.description?.let { put("description", it) }
            // The deprecated flag is written only when true and is otherwise omitted.
            if (oasOperation.isDeprecated) {
                put("deprecated", true)
            }
            oasOperation.operationId?.let { put("operationId", it) }
            if (oasOperation.parameters.isNotEmpty()) {
                generateParameters(this, oasOperation.parameters)
            }
            oasOperation.requestBody?.let { generateRequestBody(this, it) }
            if (oasOperation.responses.isNotEmpty()) {
                generateResponses(this, oasOperation.responses)
            }
        }
    }

    private fun generateParameters(
        methodNode: ObjectNode,
        parameters: Collection<OasParameter>
    ) {
        val parametersNode = methodNode.putArray("parameters")
        parameters.forEach { param ->
            parametersNode.addObject().apply {
                put("name", param.name)
                put("in", param.inPlace.placeName)


                if (param.isDeprecated) {
                    put("deprecated", true)
                }
                // required is always written for a parameter, whether true or false.
                put("required", param.isRequired)

                if (!param.description.isNullOrEmpty()) {
                    put("description", param.description)
                }

                // The default and enum are added beside the output of generateSchema. That method
                // already writes the enum, and putArray replaces it here, so only one enum array
                // remains.
                param.schema?.let {
                    val schemaNode = putObject("schema")
                    generateSchema(schemaNode, it)

                    it.default?.let { defaultValue ->
                        schemaNode.put("default", defaultValue)
                    }

                    generateEnumSchema(schemaNode, it)
                }
            }
        }
    }

    private fun generateRequestBody(
        methodNode: ObjectNode,
        requestBody: OasRequestBody
    ) {
        val requestBodyNode = methodNode.putObject("requestBody")
        val contentNode = requestBodyNode.putObject("content")
        // Each media type key, such as application/json, gets its own content entry holding a
        // schema.
        requestBody.content.forEach { (key, oasSchema) ->
            val schemaNode = contentNode.putObject(key).putObject("schema")
            generateSchema(schemaNode, oasSchema)

            // The required list and the property schemas are added at the same level as the type,
            // format and ref that generateSchema wrote.
            oasSchema.required?.let { requiredProperties ->
                schemaNode.putArray("required").apply {
                    requiredProperties.forEach {
                        add(it)
                    }
                }
            }

            oasSchema.properties?.let { properties ->
                schemaNode.putObject("properties").apply {
                    properties.forEach { property ->
                        putObject(property.name).apply {
                            generateSchema(this, property.schema)
                        }
                    }
                }
            }
        }

        // The requestBody required flag is written only when true.
        if (requestBody.required) {
            requestBodyNode.put("required", true)
        }
    }

    private fun generateResponses(
        methodNode: ObjectNode,
        responses: Collection<OasResponse>
    ) {
        // Responses are keyed by their code string, so a later response with a duplicate code
        // replaces the earlier one.
        val responsesNode = methodNode.putObject("responses")
        responses.forEach { resp ->
            responsesNode.putObject(resp.code).apply {
                // Every response writes its description, while content and headers are added only
                // when their collections are non-empty.
                put("description", resp.description)
                val content = resp.content
                if (content.isNotEmpty()) {
                    putObject("content").run {
                        content.forEach { (key, mediaType) ->
                            putObject(key).apply {
                                putObject("schema").apply {
                                    generateSchema(this, mediaType.schema)
                                }
                            }
                        }
                    }
                }
                val headers = resp.headers
                if (headers.isNotEmpty()) {
                    putObject("headers").apply {
                        headers.forEach {
                            putObject(it.name).apply {
                                // Each header writes its required value unconditionally, together
                                // with a schema.
                                put("required", it.required)
                                putObject("schema").apply {
                                    generateSchema(this, it.schema)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes type, format, $ref and enum, then recurses into items. For example, an ARRAY of ARRAY
     * of string yields nested items objects.
     */
    private fun generateSchema(
        schemaNode: ObjectNode,
        oasSchema: OasSchema
    ) {
        oasSchema.type?.typeName?.let {
            schemaNode.put("type", it)
        }

        oasSchema.format?.formatName?.let {
            schemaNode.put("format", it)
        }

        // The dollar sign is escaped so the key is the literal "$ref"; an empty or null reference
        // is not written.
        oasSchema.reference?.takeIf { it.isNotEmpty() }?.let {
            schemaNode.put("\$ref", it)
        }

        generateEnumSchema(schemaNode, oasSchema)

        // items are written only for ARRAY schemas; on any other type they are ignored.
        if (oasSchema.type == OasSchemaType.ARRAY) {
            oasSchema.items?.let {
                generateSchema(schemaNode.putObject("items"), it)
            }
        }
    }

    private fun generateEnumSchema(
        schemaNode: ObjectNode,
        oasSchema: OasSchema
    ) {
        val enumValues = oasSchema.enum
        // Any non-null enum list is written, so an empty list produces an empty enum array.
        if (enumValues != null) {
            schemaNode.putArray("enum").apply {
                enumValues.forEach {
                    add(it)
                }
            }
        }
    }

    /**
     * Pairs the target directory with the existing child file found there. The file is null when
     * no file with that name exists, and exists() reports this.
     */
    private class OpenApiFileModel(
        val dir: VirtualFile,
        var file: VirtualFile?
    ) {
        fun exists() = file != null
    }
}
