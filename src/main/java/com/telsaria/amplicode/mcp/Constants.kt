/*
 * Holds a timeout parameter description and a long timeout value for MCP tools.
 */
package com.telsaria.amplicode.mcp

object Constants {
    const val TIMEOUT_MILLISECONDS_DESCRIPTION = "Timeout in milliseconds"
    const val LONG_TIMEOUT_MILLISECONDS_VALUE = 300000
}
