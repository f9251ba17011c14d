/*
 * Carries the project, optional client info and id of one MCP call.
 */
package com.telsaria.mcp.server.util

import com.intellij.openapi.project.Project

class McpCallInfo(
    val project: Project,
    val clientInfo: ClientInfo?,
    val callId: Int
)
