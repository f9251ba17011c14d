/*
 * Pairs a description text with the McpClient it is meant for.
 */
package com.telsaria.mcp.server

import com.telsaria.mcp.server.annotations.McpClient

class Description(val description: String, val client: McpClient)
