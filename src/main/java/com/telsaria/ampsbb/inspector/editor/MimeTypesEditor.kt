/*
 * Lets a property take several MIME types from a fixed combo box list.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor
import com.intellij.openapi.project.Project

class MimeTypesEditor(
        project: Project
) : ComboBoxEditor.WithMultipleValues(project) {

    /**
     * Returns the shared list itself on every call.
     */
    override fun prepareTextVariants(): List<String> {
        return MIME_TYPES
    }
}

internal val MIME_TYPES = listOf(
        "*/*",
        "application/atom+xml",
        "application/cbor",
        "application/x-www-form-urlencoded",
        "application/json",
        "application/json;charset=UTF-8",
        "application/octet-stream",
        "application/pdf",
        "application/problem+json",
        "application/problem+json;charset=UTF-8",
        "application/problem+xml",
        "application/rss+xml",
        "application/x-ndjson",
        "application/stream+json",
        "application/xhtml+xml",
        "application/xml",
        "image/gif",
        "image/jpeg",
        "image/png",
        "multipart/form-data",
        "multipart/mixed",
        "multipart/related",
        "text/event-stream",
        "text/html",
        "text/markdown",
        "text/plain",
        "text/xml"
)
