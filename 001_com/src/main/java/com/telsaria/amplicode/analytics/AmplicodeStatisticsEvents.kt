package com.telsaria.amplicode.analytics

/**
 * Kinds of usage events the plug-in records; [value] is the event's id.
 */
enum class AmplicodeStatisticsEvents(val value: String) {
    MCP_SERVER_INIT("mcp_server_init"),
    MCP_TOOL_CALL("mcp_tool_call"),
}
