/*
 * Looks up the plug-in's localized strings by key.
 */
package com.telsaria.mcp.server.message

import com.intellij.AbstractBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.McpBundle"

/**
 * Messages of the MCP server from messages.McpBundle.
 */
object McpResourceBundle : AbstractBundle(BUNDLE) {
    /**
     * JvmStatic lets Java call message directly on the class; params fill the placeholders of the
     * text stored under key.
     */
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
