/*
 * Collects named parameter values, then renders an internal file template, looked up by name, with
 * them for a project.
 */
package com.telsaria.ampintellij.ui.editor.html

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.project.Project

/** A page made from one of the plug-in's internal file templates, with the values of its parameters. */
class HtmlEditorTemplate(val templateName: String) {

    /**
     * Insertion-ordered; adding a name a second time replaces its value.
     */
    private val params = linkedMapOf<String, String>()

    fun addParam(name: String, value: String) {
        params[name] = value
    }

    /**
     * Renders with every parameter collected so far.
     */
    fun createTextFromInternal(project: Project): String =
        FileTemplateManager.getInstance(project).getInternalTemplate(templateName).getText(params)
}
