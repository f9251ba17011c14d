/*
 * Answers a resource read with the tool documentation as one text entry.
 */
package com.telsaria.mcp.server

import io.modelcontextprotocol.kotlin.sdk.types.ReadResourceRequest
import io.modelcontextprotocol.kotlin.sdk.types.ReadResourceResult
import io.modelcontextprotocol.kotlin.sdk.types.TextResourceContents

/**
 * The reply always holds exactly one entry, whose text and URI come straight from the arguments.
 */
internal fun readToolDocResource(toolDocText: String, uri: String, request: ReadResourceRequest): ReadResourceResult =
    ReadResourceResult(
        contents = listOf(
            TextResourceContents(
                text = toolDocText,
                uri = uri
            )
        )
    )
