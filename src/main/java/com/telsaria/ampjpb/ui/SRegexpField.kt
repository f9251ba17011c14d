/*
 * Creates an editable EditorTextField over the given document, with no file type and one-line mode
 * on. It routes two platform hooks to overridable methods: each new editor passes through
 * updateBorder, and isOneLineMode defers to isOnLineMode.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField

/**
 * Editor field for a regular expression (e.g. a constraint's pattern). Subclasses may change the
 * border of the created editor ([updateBorder]) and force the one-line mode ([isOnLineMode]).
 */
open class SRegexpField(document: Document, project: Project) : EditorTextField(document, project, null, false, true) {

    override fun createEditor(): EditorEx {
        val editor = super.createEditor()
        updateBorder(editor)
        return editor
    }

    /** Called for every editor the field creates; keeps the default border. */
    protected open fun updateBorder(editor: EditorEx) {
    }

    /**
     * Defaults to the stored one-line flag. Because isOneLineMode calls this method, an override
     * here decides the mode.
     */
    open fun isOnLineMode(): Boolean = super.isOneLineMode()

    override fun isOneLineMode(): Boolean = isOnLineMode()
}
