/*
 * Pairs a client kind with the scope of its config file and derives the label shown for it.
 * toString joins both, so a Name whose displayName is X with PROJECT scope prints "X (PROJECT)".
 */
package com.telsaria.mcp.server.clients

/**
 * Which MCP client a config file belongs to, and whether the file is the user's global one or a project's.
 */
class McpClientInfo(val name: Name, val scope: Scope) {

    val displayName: String get() = name.displayName

    enum class Name(val displayName: String) {
        CLAUDE("Claude Desktop"),
        CLAUDE_CODE("Claude Code"),
        CLINE("Cline"),
        CODEX("Codex"),
        CONTINUE("Continue"),
        COPILOT("GitHub Copilot"),
        CURSOR("Cursor"),
        GEMINI("Gemini CLI"),
        KILO_CODE("Kilo Code"),
        OPEN_CODE("OpenCode"),
        QWEN_CODE("Qwen Code"),
        VSCODE("VS Code"),
        WINDSURF("Windsurf"),
    }

    enum class Scope { GLOBAL, PROJECT }

    override fun toString(): String = "$displayName ($scope)"
}
