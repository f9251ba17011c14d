/*
 * Answers a GET on this route with a plain-text "OK" and nothing more.
 */
package com.telsaria.mcp.server

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal suspend fun RoutingContext.handleSseGet() {
    call.respondText("OK", ContentType.Text.Plain)
}
