/*
 * Read-only contract for an existing entry, where every property may be null.
 */
package com.telsaria.mcp.server.clients.configs

interface ExistingConfig {
    val name: String?
    val command: String?
    val args: List<String>?
    val env: Map<String, String>?
    val url: String?
    val type: String?
}
