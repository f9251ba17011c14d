/*
 * Sets out the contract between an HTML editor and its page. The editor reads html and
 * localResources, and hands the page's queries to handleJsQuery, which dispatches them to the
 * handlers registered through addJsQuery. HtmlEditorProvider.openEditor sets the project before
 * the file opens.
 */
package com.telsaria.ampintellij.ui.editor.html

import com.intellij.openapi.project.Project

/**
 * What an HTML editor shows in its embedded browser: the page, the local resources the page
 * loads by name, and the handlers of the queries the page's script sends.
 */
interface CefEditorModel {

    /** The project of the editor that shows the model; null until it is opened. */
    var project: Project?

    val html: String

    /** Local resources by the name the page asks for: the class-path resource to answer with. */
    val localResources: Map<String, String>

    /**
     * Handles the page's queries named queryName whose text is request, or starts with
     * "request:" (the rest is the request's payload).
     */
    fun addJsQuery(queryName: String, request: String, handler: (JsQueryRequest) -> Unit)

    /**
     * Adds an entry to localResources: the name the page asks for, mapped to a class-path resource
     * path.
     */
    fun addLocalResource(name: String, resourcePath: String)

    /** Asks the editor to lay the page out again once shown, for browsers that paint half of it. */
    fun setNeedToFixHalfBlankScreen(needToFix: Boolean)

    /** Runs the handlers of a query the page sent; false when none takes it. */
    fun handleJsQuery(queryName: String, text: String, callback: org.cef.callback.CefQueryCallback): Boolean
}
