/*
 * Application service that formats the loopback HTTP address of the server for a given port and
 * path.
 */
package com.telsaria.mcp.server.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

/**
 * The address under which clients reach the MCP server: it listens on this machine only (127.0.0.1).
 */
@Service(Service.Level.APP)
class McpServerConnectionAddressProvider {

    /**
     * path is appended right after the port digits, so it must begin with a slash, or it would run
     * into the port.
     */
    fun httpUrl(path: String, port: Int): String = "http://127.0.0.1:$port$path"

    companion object {
        /**
         * The safe call yields null instead of failing when getApplication returns null.
         */
        fun getInstanceOrNull(): McpServerConnectionAddressProvider? =
            ApplicationManager.getApplication()?.getService(McpServerConnectionAddressProvider::class.java)
    }
}
