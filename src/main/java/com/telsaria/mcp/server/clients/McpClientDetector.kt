/*
 * Builds the list of MCP clients that have a global config file for the current user.
 * detectGlobalMcpClients checks one path per client kind and, when that path is a regular file,
 * constructs that client with GLOBAL scope and the path. home resolves a client's relative Unix
 * path against the user.home property. appConfig instead picks a per-system settings folder for
 * the two clients whose files live there. Every call checks the file system again, so the result
 * reflects the disk at the time of the call.
 */
package com.telsaria.mcp.server.clients

import com.intellij.openapi.util.SystemInfo
import com.telsaria.mcp.server.clients.impl.ClaudeClient
import com.telsaria.mcp.server.clients.impl.ClaudeCodeClient
import com.telsaria.mcp.server.clients.impl.ClineClient
import com.telsaria.mcp.server.clients.impl.CodexClient
import com.telsaria.mcp.server.clients.impl.ContinueClient
import com.telsaria.mcp.server.clients.impl.CopilotClient
import com.telsaria.mcp.server.clients.impl.CursorClient
import com.telsaria.mcp.server.clients.impl.GeminiClient
import com.telsaria.mcp.server.clients.impl.KiloCodeClient
import com.telsaria.mcp.server.clients.impl.OpenCodeClient
import com.telsaria.mcp.server.clients.impl.QwenCodeClient
import com.telsaria.mcp.server.clients.impl.VSCodeClient
import com.telsaria.mcp.server.clients.impl.WindsurfClient
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Finds the MCP clients installed for this user: a client counts when its global config file is in the user's home.
 */
object McpClientDetector {

    /**
     * The order of the arguments is the order of the returned list. A client whose file is absent
     * yields null and listOfNotNull drops it, so on a machine with none of these files the result
     * is empty.
     */
    fun detectGlobalMcpClients(): List<McpClient> {
        val scope = McpClientInfo.Scope.GLOBAL
        return listOfNotNull(
            ifExists(home(ClaudeCodeClient.GLOBAL_CONFIG_UNIX_PATH)) { ClaudeCodeClient(scope, it) },
            ifExists(home(CodexClient.GLOBAL_CONFIG_UNIX_PATH)) { CodexClient(scope, it) },
            ifExists(home(QwenCodeClient.GLOBAL_CONFIG_UNIX_PATH)) { QwenCodeClient(scope, it) },
            ifExists(home(OpenCodeClient.GLOBAL_CONFIG_UNIX_PATH)) { OpenCodeClient(scope, it) },
            ifExists(home(KiloCodeClient.GLOBAL_CONFIG_UNIX_PATH)) { KiloCodeClient(scope, it) },
            ifExists(home(GeminiClient.GLOBAL_CONFIG_UNIX_PATH)) { GeminiClient(scope, it) },
            ifExists(appConfig("Code/User/mcp.json", VSCodeClient.GLOBAL_CONFIG_UNIX_PATH)) { VSCodeClient(scope, it) },
            ifExists(appConfig("Claude/claude_desktop_config.json", ClaudeClient.GLOBAL_CONFIG_UNIX_PATH)) { ClaudeClient(scope, it) },
            ifExists(home(CursorClient.GLOBAL_CONFIG_UNIX_PATH)) { CursorClient(scope, it) },
            ifExists(home(WindsurfClient.GLOBAL_CONFIG_UNIX_PATH)) { WindsurfClient(scope, it) },
            ifExists(home(ContinueClient.GLOBAL_CONFIG_UNIX_PATH)) { ContinueClient(scope, it) },
            ifExists(home(ClineClient.GLOBAL_CONFIG_UNIX_PATH)) { ClineClient(scope, it) },
            ifExists(home(CopilotClient.GLOBAL_CONFIG_UNIX_PATH)) { CopilotClient(scope, it) },
        )
    }

    /**
     * isRegularFile is false both for a missing path and for a directory, so a folder with a
     * config file's name yields no client and the factory is never called.
     */
    private fun ifExists(path: Path, factory: (Path) -> McpClient): McpClient? =
        if (Files.isRegularFile(path)) factory(path) else null

    private fun home(relativeUnixPath: String): Path = Paths.get(System.getProperty("user.home"), relativeUnixPath)

    /** A file of the user's application settings folder, which differs per system. */
    private fun appConfig(relativePath: String, unixPath: String): Path = when {
        SystemInfo.isMac -> home("Library/Application Support/$relativePath")
        // When APPDATA is unset, the relative path goes directly under the home folder, for
        // example home plus Code/User/mcp.json. Systems that are neither macOS nor Windows use the
        // client's own Unix path under home.
        SystemInfo.isWindows -> Paths.get(System.getenv("APPDATA") ?: System.getProperty("user.home"), relativePath)
        else -> home(unixPath)
    }
}
