/*
 * Keeps the MCP server's options as one persistent state object, which the platform saves to the
 * XML file named in State.
 */
package com.telsaria.mcp.server.settings

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/**
 * Application-wide settings of the MCP server: whether it runs, on which port of this machine, how it serves its
 * tools and which of them the user disabled.
 */
@State(name = "McpServerSettings", storages = [Storage("amplicode-mcp-server.xml")])
object McpServerSettings : SimplePersistentStateComponent<McpServerSettings.State>(State()) {

    /**
     * The port the server uses until the user sets another; mcpServerPort falls back to it.
     */
    const val DEFAULT_PORT: Int = 64342

    /**
     * BaseState writes only values that differ from their defaults. A fresh install therefore
     * means the server is on, both output modes are off and the disabled list is empty.
     */
    class State : BaseState() {
        var enableMcpServer: Boolean by property(true)
        var mcpServerPort: Int by property(DEFAULT_PORT)
        var enableStructuredToolOutput: Boolean by property(false)
        var singleToolMode: Boolean by property(false)
        var disabledTools: MutableList<String> by list()
    }
}
