/*
 * Turns the connecting client's name and version into an analytics event for server
 * initialization.
 */
package com.telsaria.mcp.server

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.mcp.server.util.ClientInfo

/**
 * Passes null as the second argument and attaches clientName and clientVersion as pairs.
 */
internal fun clientInitEvent(clientInfo: ClientInfo): Event = Event.register(
    AmplicodeStatisticsEvents.MCP_SERVER_INIT,
    null,
    "clientName" to clientInfo.name,
    "clientVersion" to clientInfo.version
)
