/*
 * Keeps the page's query handlers in a list and its resources in an insertion-ordered map.
 * handleJsQuery matches the incoming query text against every registered handler and strips the
 * request prefix to form the payload.
 */
package com.telsaria.ampintellij.ui.editor.html

import com.intellij.openapi.project.Project
import org.cef.callback.CefQueryCallback

/** A page given as HTML text, with its resources and query handlers. */
open class HtmlCefEditorModel(override val html: String) : CefEditorModel {

    private class Query(val name: String, val request: String, val handler: (JsQueryRequest) -> Unit)

    /**
     * A list rather than a map, so several handlers may share a name and request, and all of them
     * run.
     */
    private val queries = mutableListOf<Query>()
    /**
     * A later resource with the same name replaces the earlier one.
     */
    private val resources = linkedMapOf<String, String>()

    override var project: Project? = null

    var isNeedToFixHalfBlankScreen: Boolean = false
        private set

    override val localResources: Map<String, String>
        get() = resources

    override fun addJsQuery(queryName: String, request: String, handler: (JsQueryRequest) -> Unit) {
        queries += Query(queryName, request, handler)
    }

    override fun addLocalResource(name: String, resourcePath: String) {
        resources[name] = resourcePath
    }

    override fun setNeedToFixHalfBlankScreen(needToFix: Boolean) {
        isNeedToFixHalfBlankScreen = needToFix
    }

    override fun handleJsQuery(queryName: String, text: String, callback: CefQueryCallback): Boolean {
        // A handler matches the exact request, or the request followed by a colon. With request
        // "open", the text "open:foo" gives payload "foo", the text "open" gives "", and "opened"
        // matches nothing.
        val matching = queries.filter { it.name == queryName && (text == it.request || text.startsWith(it.request + ":")) }
        matching.forEach { it.handler(JsQueryRequest(text.removePrefix(it.request).removePrefix(":"), callback)) }
        // True when at least one handler ran; every matching handler receives the same callback.
        return matching.isNotEmpty()
    }
}
