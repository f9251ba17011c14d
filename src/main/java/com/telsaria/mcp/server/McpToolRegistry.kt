package com.telsaria.mcp.server

import com.intellij.openapi.diagnostic.Logger
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpParamAliases
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.settings.McpServerSettings
import com.telsaria.mcp.server.util.McpCallInfo
import com.telsaria.mcp.server.util.McpCallInfoElement
import com.telsaria.mcp.server.util.mcpFail
import com.telsaria.mcp.server.util.projectPathProperty
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KCallable
import kotlin.reflect.KFunction
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.full.callSuspendBy
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.findAnnotations
import kotlin.reflect.full.isSubtypeOf
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.jvm.jvmErasure
import kotlin.reflect.typeOf
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull

class McpToolRegistry {
    private companion object {
        /**
         * Logger instance named after McpToolRegistry.
         */
        val LOG = Logger.getInstance(McpToolRegistry::class.java)
    }

    private val json = Json {
        decodeEnumsCaseInsensitive = true
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }
    private val toolsCache = mutableMapOf<String, DiscoveredTool>()

    fun discoverTools(): List<DiscoveredTool> {
        // Always rediscover from scratch
        toolsCache.clear()
        val discoveredTools = mutableListOf<DiscoveredTool>()

        McpToolset.allToolsets.forEach { toolset ->
            try {
                val tools = discoverToolsFromToolset(toolset)
                discoveredTools.addAll(tools)
                // Tools with duplicate names overwrite each other in the cache, with the last one
                // winning, but the returned list keeps both.
                tools.forEach { toolsCache[it.name] = it }
            } catch (e: Exception) {
                LOG.error("Failed to discover tools from toolset ${toolset::class.simpleName}", e)
            }
        }

        LOG.info("Discovered ${discoveredTools.size} MCP tools")
        warnAboutUnknownDependencies(discoveredTools)
        return discoveredTools
    }

    private fun warnAboutUnknownDependencies(tools: List<DiscoveredTool>) {
        val known = tools.map { it.name }.toSet()
        for (tool in tools) {
            val unknown = tool.dependsOn.filterNot { it in known }
            if (unknown.isNotEmpty()) {
                LOG.warn(
                    "MCP tool '${tool.name}' depends on tools that are not registered: ${unknown.joinToString()}"
                )
            }
        }
    }

    fun getAllTools(): List<DiscoveredTool> {
        // An empty cache triggers rediscovery on every call when no tools are found at all.
        if (toolsCache.isEmpty()) {
            discoverTools()
        }
        return toolsCache.values.toList()
    }

    /**
     * Tools that are currently registered with the MCP server: those the user hasn't disabled and
     * whose discovered dependencies are all enabled. Dependencies resolve transitively — a tool
     * whose prerequisite is itself disabled (or broken) is dropped too.
     */
    fun getRegisteredTools(): List<DiscoveredTool> {
        val all = getAllTools()
        val enabled = enabledToolNames(all)
        return all.filter { it.name in enabled }
    }

    fun findTool(name: String): DiscoveredTool? {
        val all = getAllTools()
        // Disabled or dependency-broken tools are treated as not found.
        return all.find { it.name == name }?.takeIf { it.name in enabledToolNames(all) }
    }

    /**
     * Names of the tools users want and can actually use: disabled ones are dropped, and any tool
     * whose declared `dependsOn` names a discovered tool that isn't enabled is dropped too,
     * propagating transitively.
     */
    private fun enabledToolNames(all: List<DiscoveredTool>): Set<String> {
        val disabled = McpServerSettings.state.disabledTools.toSet()
        val byName = all.associateBy { it.name }
        val enabled = byName.keys.filterNot { it in disabled }.toMutableSet()
        // Fixed-point loop. Each pass drops tools that depend on a discovered but disabled tool,
        // until a pass removes nothing. For example, with A→B→C and C disabled, the first pass
        // drops B and the second drops A. Dependencies on undiscovered names are ignored here, so
        // they never disable a tool. discoverTools only warns about them.
        while (true) {
            val broken = enabled.filter { name ->
                byName.getValue(name).dependsOn.any { dep -> dep in byName && dep !in enabled }
            }
            if (broken.isEmpty()) break
            enabled.removeAll(broken.toSet())
        }
        return enabled
    }

    suspend fun executeTool(
        tool: DiscoveredTool,
        arguments: JsonObject,
        mcpCallInfo: McpCallInfo,
    ): Pair<String, JsonObject?> {
        val argMap = buildArgumentsMap(tool, arguments)

        val context = McpCallInfoElement(mcpCallInfo)
        val startMs = System.currentTimeMillis()
        // The outer try records a failed call for both argument-free invocation errors and tool
        // exceptions. The event is registered before rethrowing, so the caller still sees the
        // original throwable.
        val result = try {
            withContext(context) {
                try {
                    tool.function.callSuspendBy(argMap)
                } catch (e: InvocationTargetException) {
                    // Reflection wraps exceptions thrown by the tool. Unwrapping them lets callers
                    // handle the tool's own exception type.
                    throw e.cause ?: e
                }
            }
        } catch (t: Throwable) {
            registerToolCallEvent(tool, arguments, mcpCallInfo, startMs, success = false)
            throw t
        }
        // Serialization failures are also reported as unsuccessful calls. Success is only
        // registered once the text result exists.
        val resultText = try {
            serializeResult(result, tool.function.returnType)
        } catch (t: Throwable) {
            registerToolCallEvent(tool, arguments, mcpCallInfo, startMs, success = false)
            throw t
        }
        registerToolCallEvent(tool, arguments, mcpCallInfo, startMs, success = true)
        return resultText
    }

    private fun registerToolCallEvent(
        tool: DiscoveredTool,
        arguments: JsonObject,
        mcpCallInfo: McpCallInfo,
        startMs: Long,
        success: Boolean,
    ) {
        // Analytics failures are swallowed so they can never change the outcome of a tool call.
        try {
            val durationMs = System.currentTimeMillis() - startMs
            // Only whether a non-empty moduleName was supplied is recorded, never its value. The
            // lookup uses the exact key, so case variants accepted by buildArgumentsMap are not
            // counted.
            val withModule = (arguments["moduleName"] as? JsonPrimitive)?.contentOrNull.isNullOrEmpty().not()
            Event.register(
                AmplicodeStatisticsEvents.MCP_TOOL_CALL,
                mcpCallInfo.project,
                "name" to tool.name,
                "withModule" to withModule,
                "durationMs" to durationMs,
                "success" to success,
            )
        } catch (t: Throwable) {
            LOG.warn("Failed to register MCP tool call event for '${tool.name}'", t)
        }
    }

    /** Serializes a tool's return value into MCP content text and an optional structured payload. */
    private fun serializeResult(result: Any?, returnType: KType): Pair<String, JsonObject?> {
        // Simple values short-circuit with no structured payload, which matches returnTypeSchema
        // returning null for them. JsonElement results are also passed through as text only.
        return when (result) {
            null -> "null" to null
            Unit -> "success" to null
            is Char -> "'$result'" to null
            is String -> result to null
            is Number, is Boolean -> result.toString() to null
            is JsonElement -> result.toString() to null
            else -> try {
                val serializer = serializer(returnType)
                val text = json.encodeToString(serializer, result)
                // Also emit a structured payload when structured tool output is enabled
                val structured = if (McpServerSettings.state.enableStructuredToolOutput) {
                    // The structured payload is only emitted when the encoded value is a JSON
                    // object. Lists and other shapes yield null.
                    json.encodeToJsonElement(serializer, result) as? JsonObject
                } else {
                    null
                }
                text to structured
            } catch (e: Exception) {
                LOG.warn("Failed to serialize result of type ${result::class.qualifiedName}, using toString()", e)
                // The warning text mentions toString(), but the call still fails here with mcpFail
                // rather than falling back.
                mcpFail("Failed to serialize result")
            }
        }
    }

    private fun discoverToolsFromToolset(toolset: McpToolset): List<DiscoveredTool> {
        val tools = mutableListOf<DiscoveredTool>()
        val toolsetClass = toolset::class

        toolsetClass.memberFunctions.forEach { function ->
            val mcpToolAnnotation = function.findAnnotation<McpTool>()
            if (mcpToolAnnotation != null) {
                val toolName = mcpToolAnnotation.value.ifEmpty { mcpToolAnnotation.name }
                val toolDescriptions = function.findAnnotations<McpDescription>().map {
                    Description(it.description.trimIndent().trimMargin().trim(), it.client)
                }

                val parameters = extractParameters(function)
                val inputSchema = buildInputSchema(parameters)
                val outputSchema = function.returnTypeSchema()

                tools.add(
                    DiscoveredTool(
                        name = toolName,
                        descriptions = toolDescriptions,
                        inputSchema = inputSchema,
                        outputSchema = outputSchema,
                        toolset = toolset,
                        function = function,
                        dependsOn = listOf(mcpToolAnnotation.dependsOn).filter { it.isNotEmpty() },
                    )
                )
            }
        }

        return tools
    }

    /**
     * Builds the `outputSchema` for a tool's return type, or `null` when the return type cannot be
     * represented as a structured object (primitives, `String`, enums, `Unit`, or unknown types).
     */
    fun KCallable<*>.returnTypeSchema(): SchemaDto? {
        val type = returnType
        // Schema is skipped for these types because their serialized form is not a JSON object.
        // Nullable variants such as String? are not equal to these types and fall through to the
        // descriptor path.
        if (type == typeOf<String>() || type == typeOf<Char>() || type == typeOf<Boolean>() ||
            type == typeOf<Int>() || type == typeOf<Long>() || type == typeOf<Double>() ||
            type == typeOf<Float>() || type == typeOf<Byte>() || type == typeOf<Short>() ||
            type == typeOf<Unit>() || type.isSubtypeOf(typeOf<Enum<*>>())
        ) {
            return null
        }

        // For types without a serializer, no output schema is produced and serializeResult would
        // fail at call time.
        val serializer = serializerOrNull(type) ?: return null
        val descriptor = serializer.descriptor
        // Only class-like types encode to a JSON object; lists, maps and nullable simple values do not.
        if (descriptor.kind != StructureKind.CLASS && descriptor.kind != StructureKind.OBJECT) return null

        val properties = linkedMapOf<String, Property>()
        val required = mutableListOf<String>()
        for (i in 0 until descriptor.elementsCount) {
            val name = descriptor.getElementName(i)
            val elementDescriptor = descriptor.getElementDescriptor(i)
            val optional = descriptor.isElementOptional(i)
            properties[name] = buildPropertyFromDescriptor(elementDescriptor)
            // A property is required only when it has no default and is not nullable.
            if (!optional && !elementDescriptor.isNullable) {
                required.add(name)
            }
        }

        return SchemaDto(
            type = "object",
            properties = properties,
            required = required
        )
    }

    private fun buildPropertyFromDescriptor(descriptor: SerialDescriptor): Property {
        return when (descriptor.kind) {
            PrimitiveKind.STRING -> Property(type = "string")
            PrimitiveKind.INT, PrimitiveKind.LONG -> Property(type = "integer")
            PrimitiveKind.DOUBLE, PrimitiveKind.FLOAT -> Property(type = "number")
            PrimitiveKind.BOOLEAN -> Property(type = "boolean")

            SerialKind.ENUM -> Property(
                type = "string",
                enum = (0 until descriptor.elementsCount).map { descriptor.getElementName(it) }
            )

            StructureKind.LIST -> Property(
                type = "array",
                items = if (descriptor.elementsCount > 0) {
                    ItemsSchemaDto(type = getJsonType(descriptor.getElementDescriptor(0)))
                } else {
                    ItemsSchemaDto(type = "string")
                }
            )

            else -> Property(type = "object")
        }
    }

    private fun getJsonType(descriptor: SerialDescriptor): String {
        return when (descriptor.kind) {
            PrimitiveKind.STRING -> "string"
            PrimitiveKind.INT, PrimitiveKind.LONG -> "integer"
            PrimitiveKind.DOUBLE, PrimitiveKind.FLOAT -> "number"
            PrimitiveKind.BOOLEAN -> "boolean"
            SerialKind.ENUM -> "string"
            else -> "object"
        }
    }

    private fun extractParameters(function: KFunction<*>): List<ToolParameter> {
        return function.parameters
            .filter { it.kind == KParameter.Kind.VALUE }
            .map { parameter ->
                val descriptionAnnotation = parameter.findAnnotation<McpDescription>()
                val description = descriptionAnnotation?.description
                val type = parameter.type.jvmErasure
                val isEnum = type.java.isEnum
                val collectionElementType = parameter.type.arguments.firstOrNull()?.type?.jvmErasure
                // Enum item values are only surfaced for List subtypes. Arrays and other
                // collections get plain string items.
                val collectionElementEnum = if (List::class.java.isAssignableFrom(type.java) && collectionElementType?.java?.isEnum == true) {
                    collectionElementType.java
                } else {
                    null
                }
                // An unnamed parameter gets a synthetic name like "arg2", which buildArgumentsMap
                // will not accept because it only uses real names and aliases.
                ToolParameter(
                    name = parameter.name ?: "arg${parameter.index}",
                    description = description?.trimIndent()?.trimMargin()?.trim(),
                    type = type,
                    isOptional = parameter.isOptional || parameter.type.isMarkedNullable,
                    isEnum = isEnum,
                    enumValues = if (isEnum) type.java.enumConstants.map { (it as Enum<*>).name } else null,
                    itemEnumValues = collectionElementEnum?.enumConstants?.map { (it as Enum<*>).name },
                )
            }
    }

    private fun buildInputSchema(parameters: List<ToolParameter>): SchemaDto {
        val properties = parameters.associate { param ->
            param.name to buildProperty(param)
        }.toMutableMap()

        // Add projectPath property
        properties["projectPath"] = projectPathProperty

        return SchemaDto(
            type = "object",
            properties = properties,
            required = parameters.filter { !it.isOptional }.map { it.name }
        )
    }

    private fun buildProperty(param: ToolParameter): Property {
        return when {
            param.isEnum -> Property(
                type = "string",
                description = param.description,
                enum = param.enumValues
            )

            param.type == String::class -> Property(
                type = "string",
                description = param.description
            )

            param.type == Int::class || param.type == Long::class -> Property(
                type = "integer",
                description = param.description
            )

            param.type == Double::class || param.type == Float::class -> Property(
                type = "number",
                description = param.description
            )

            param.type == Boolean::class -> Property(
                type = "boolean",
                description = param.description
            )

            // Array items are always declared as strings in the input schema, whatever the element
            // type. coerceArgument and the serializer determine what actually decodes.
            param.type.java.isArray || List::class.java.isAssignableFrom(param.type.java) -> Property(
                type = "array",
                description = param.description,
                items = ItemsSchemaDto(type = "string", enum = param.itemEnumValues)
            )

            else -> Property(
                type = "object",
                description = param.description
            )
        }
    }

    private fun buildArgumentsMap(tool: DiscoveredTool, arguments: JsonObject): Map<KParameter, Any?> {
        // Build the set of argument keys the tool can legitimately receive and reject anything
        // outside it — so a misspelled argument is reported instead of being silently dropped
        // and the tool running with a default. The set includes parameter names, their
        // @McpParamAliases, and `projectPath`.
        val valueParameters = tool.function.parameters.filter { it.kind == KParameter.Kind.VALUE }
        // Parameter matching is case-insensitive.
        val argumentsByLowerKey = arguments.mapKeys { it.key.lowercase() }
        // projectPath is accepted for every tool because the input schema always advertises it,
        // even though no parameter consumes it.
        val acceptedLowerKeys = valueParameters.flatMap { acceptedNames(it) }.map { it.lowercase() }.toMutableSet()
        acceptedLowerKeys.add("projectPath".lowercase())
        val unknownKeys = arguments.keys.filter { it.lowercase() !in acceptedLowerKeys }
        if (unknownKeys.isNotEmpty()) {
            // Failing here keeps a misspelled argument from silently falling back to a default.
            // Only primary names appear in the hint, not aliases.
            mcpFail(
                "Unknown argument(s) for tool '${tool.name}': ${unknownKeys.joinToString()}. " +
                        "Allowed: ${valueParameters.mapNotNull { it.name }.joinToString()}"
            )
        }

        val argMap = mutableMapOf<KParameter, Any?>()

        // Include all parameters for callSuspendBy, using our deserialized values or defaults
        tool.function.parameters.forEach { parameter ->
            when (parameter.kind) {
                // Put self-receiver instance
                KParameter.Kind.INSTANCE -> argMap[parameter] = tool.toolset
                // Put function argument
                KParameter.Kind.VALUE -> {
                    // Aliases are tried in declaration order after the parameter's own name, so if
                    // a caller sends both spellings, the parameter name wins. Lookup is
                    // case-insensitive. If two keys differ only by case, mapKeys keeps the later
                    // one.
                    val argElement = acceptedNames(parameter).firstNotNullOfOrNull { argumentsByLowerKey[it.lowercase()] }
                    // An optional parameter that has no argument is left out of argMap, so
                    // callSuspendBy uses its Kotlin default. A nullable parameter with no default
                    // counts as optional in the schema, so it receives null when omitted.
                    if (argElement == null && !parameter.isOptional && parameter.type.isMarkedNullable) {
                        argMap[parameter] = null
                    } else if (argElement != null || !parameter.isOptional) {
                        // An explicit JSON null counts as present, so it skips this failure and
                        // reaches deserialization, which only accepts it for a nullable type.
                        argElement ?: mcpFail("No argument is passed for required parameter '${parameter.name}'")
                        val serializer = serializerOrNull(parameter.type)
                            ?: mcpFail("Parameter '${parameter.name}' of type ${parameter.type} is not serializable")

                        // Deserialize the argument from JsonElement to the expected type.
                        // Wrap in try/catch to throw an McpFail error,
                        // instead of a tool execution error.
                        val decodedArg = try {
                            // Coercion happens before decoding, so a scalar or a JSON-array string
                            // can still fill a list parameter.
                            json.decodeFromJsonElement(serializer, coerceArgument(parameter, argElement))
                        } catch (e: SerializationException) {
                            // Only SerializationException is converted. Other exceptions from
                            // decoding propagate unchanged.
                            mcpFail("Failed to deserialize parameter '${parameter.name}': ${e.message}")
                        }
                        argMap[parameter] = decodedArg
                    }
                }
                // Other parameter kinds are not passed
                else -> {}
            }
        }

        return argMap
    }

    /**
     * Makes the JSON value match what a collection parameter expects. A lone primitive passed for
     * a collection parameter is wrapped into a one-element array, unless it is a string that
     * encodes a JSON array, which is then used as the array. A malformed element still fails
     * afterwards during deserialization. Non-collection parameters and already-structured JSON
     * are passed through untouched.
     */
    private fun coerceArgument(parameter: KParameter, argElement: JsonElement): JsonElement {
        if (argElement is JsonNull) return argElement
        val type = parameter.type.jvmErasure
        val isCollection = type.java.isArray || List::class.java.isAssignableFrom(type.java)
        // Objects, arrays and non-collection parameters are returned as is.
        if (!isCollection || argElement !is JsonPrimitive) return argElement

        // A JSON *string* may encode a whole array (e.g. "[{\"name\":\"X\"}]").
        // If it parses into a JSON array, use it as the array; otherwise it's a flat single value
        // like "token_number,account_id", so wrap it as a one-element array. A non-string
        // primitive is wrapped as well.
        if (argElement.isString) {
            // Strings that aren't valid JSON, or that parse to a non-array, fall through and are
            // wrapped. For example, "a,b" becomes ["a,b"], not two elements.
            val inner = runCatching { json.parseToJsonElement(argElement.content) }.getOrNull()
            if (inner is kotlinx.serialization.json.JsonArray) return inner
        }
        return kotlinx.serialization.json.JsonArray(listOf(argElement))
    }

    /** Argument names a parameter accepts: its own name plus any [McpParamAliases] spellings. */
    private fun acceptedNames(parameter: KParameter): List<String> {
        val aliases = parameter.findAnnotation<McpParamAliases>()?.names?.toList().orEmpty()
        return listOfNotNull(parameter.name) + aliases
    }
}
