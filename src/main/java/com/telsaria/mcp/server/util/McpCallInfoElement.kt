/*
 * Lets code that runs inside a tool call read that call's McpCallInfo from the coroutine context.
 */
package com.telsaria.mcp.server.util

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Carries the [McpCallInfo] of the tool call being run in its coroutine context.
 */
class McpCallInfoElement(val mcpCallInfo: McpCallInfo) : AbstractCoroutineContextElement(Key) {
    /**
     * Because the companion object is the Key, the class name itself is the key:
     * coroutineContext[McpCallInfoElement] returns this element, or null when none was added.
     */
    companion object Key : CoroutineContext.Key<McpCallInfoElement>
}
