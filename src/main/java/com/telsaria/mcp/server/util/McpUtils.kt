/*
 * Helpers for MCP tool calls. They work out which project a call targets and read the current
 * call's project, client info and id from the coroutine context. They also pick a free loopback
 * port and raise tool-level failures. A call's project path comes from its arguments first, then
 * from its meta, or from an HTTP header.
 */
package com.telsaria.mcp.server.util

import com.telsaria.mcp.server.AMPL_MCP_SERVER_PROJECT_PATH
import com.telsaria.mcp.server.Property
import com.intellij.openapi.project.Project
import io.ktor.server.request.ApplicationRequest
import io.modelcontextprotocol.kotlin.sdk.types.CallToolRequest
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.coroutines.CoroutineContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Schema entry for the projectPath argument, typed as a string, whose text tells the client when
 * to pass it.
 */
val projectPathProperty = Property("string", """
    The project path. Passing it when it is known resolves which open project the call applies to;
    without it the call is ambiguous whenever more than one project is open.
    The current working directory can serve as the project path.
    The user knows the project path if it cannot be determined otherwise.""".trimIndent()
)

/**
 * Builds a hint listing the open projects, for calls that do not say
 * which of several open projects they apply to.
 */
fun getProjectDesc(projects: Array<Project>) = """
    |No exact project is specified while multiple projects are opened.
    |You may specify the project path via `$PROJECT_PATH_ARG` parameter when calling a tool. 
    |If you're aware of the current working directory you may pass it as `$PROJECT_PATH_ARG`. 
    |In the case when it's unobvious which project to use you have to ASK the USER about a project providing him a numbered list of the projects.
    |Currently open projects: ${projects.mapNotNull { it.basePath }.joinToString()}
    """.trimMargin()

const val PROJECT_PATH_ARG = "projectPath"

/**
 * Empty or non-primitive values count as absent: with projectPath "" and a meta path "/a", the
 * result is "/a".
 */
fun CallToolRequest.getProjectPath(): String? {
    (arguments?.get(PROJECT_PATH_ARG) as? JsonPrimitive)?.content?.takeIf { it.isNotEmpty() }?.let {
        return it
    }

    (meta?.get(AMPL_MCP_SERVER_PROJECT_PATH) as? JsonPrimitive)?.content?.takeIf { it.isNotEmpty() }?.let {
        return it
    }
    return null
}

fun ApplicationRequest.getProjectPath(): String? {
    return headers[AMPL_MCP_SERVER_PROJECT_PATH]?.takeIf { it.isNotEmpty() }
}

/**
 * Binding on loopback with backlog 0 and closing at once probes the port; any failure, including
 * an out-of-range number, counts as taken.
 */
fun isPortAvailable(port: Int): Boolean {
    try {
        ServerSocket(port, 0, InetAddress.getLoopbackAddress()).close()
        return true
    } catch (e: Exception) {
        return false
    }
}

/**
 * Scans upward one port at a time: starting at 8080 with 8080 and 8081 taken returns 8082; going
 * past 65535 throws.
 */
fun findFirstFreePort(startingPort: Int): Int {
    var currentPort = startingPort
    while (!isPortAvailable(currentPort)) {
        currentPort++

        if (currentPort > 65535) throw IllegalStateException("No free ports available")
    }

    return currentPort
}

/**
 * Returning Nothing lets callers write value ?: mcpFail("...").
 */
fun mcpFail(message: String, structureContent: JsonObject? = null): Nothing {
    throw McpToolExecutionException(message, structureContent)
}

/**
 * Gets the project of the current MCP call; throws if there is none.
 */
fun CoroutineContext.getProject(): Project {
    // Looks the call info up under McpCallInfoElement.Key; when it is absent, error throws
    // IllegalStateException.
    val mcpCallInfo = (this[McpCallInfoElement.Key])?.mcpCallInfo
    if (mcpCallInfo == null) {
        error("No project available in MCP context. Make sure the tool is invoked with a project.")
    }
    return mcpCallInfo.project
}

/**
 * Null outside an MCP call or when the call carries no client info.
 */
fun CoroutineContext.getClientInfo(): ClientInfo? {
    return (this[McpCallInfoElement.Key])?.mcpCallInfo?.clientInfo
}

fun CoroutineContext.getCallId(): Int? {
    return (this[McpCallInfoElement.Key])?.mcpCallInfo?.callId
}

/** The project of the current MCP call (see [getProject]). */
val CoroutineContext.project: Project
    /**
     * The JVM name keeps this getter from clashing with getProject, whose JVM signature it would
     * otherwise share.
     */
    @JvmName("projectOf") get() = getProject()

/** The id of the current MCP call, or null outside one. */
val CoroutineContext.callId: Int?
    @JvmName("callIdOf") get() = getCallId()
