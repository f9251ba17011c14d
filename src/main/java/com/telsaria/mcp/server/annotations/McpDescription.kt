package com.telsaria.mcp.server.annotations

/**
 * Description of an MCP tool, one of its parameters or a property of its result. A tool may carry several, one per
 * [client]; the one for [McpClient.ANY] is the default.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
@Repeatable
@JvmRepeatable(McpDescription.Container::class)
annotation class McpDescription(val description: String, val client: McpClient = McpClient.ANY) {

    /** Holds the repeated descriptions of one element. */
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Container(vararg val value: McpDescription)
}
