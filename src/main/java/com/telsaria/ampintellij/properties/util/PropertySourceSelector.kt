/*
 * Lets the user pick one property source of a properties file and passes it to a callback. The
 * file-based entry builds the sources; in drag-and-drop mode it first tries the source under the
 * caret of the file's open text editor, then falls back to the list-based entry. That entry does
 * nothing for no sources, calls back directly for one, and otherwise shows a numbered action
 * popup. While the selection moves through the popup list, the selected source is highlighted in
 * the editor. A single captured highlighter is shared and is disposed on choice, on cancel or on
 * the next selection.
 */
package com.telsaria.ampintellij.properties.util

import com.telsaria.ampintellij.properties.CorePropertiesBundle
import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionHolder
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.ui.awt.RelativePoint
import javax.swing.JList
import javax.swing.event.ListSelectionEvent

object PropertySourceSelector {

    fun selectPropertySource(
        propertySourceFile: PsiFile,
        isDnD: Boolean,
        popUpPoint: RelativePoint? = null,
        onSelected: (PropertySource) -> Unit,
    ) {
        val propertySources = PropertySource.create(propertySourceFile)

        val project = propertySourceFile.project
        // The editor is kept only when the selected editor is a text editor showing this same
        // file. Otherwise it is null, and no caret lookup or highlighting happens.
        val editor = FileEditorManager.getInstance(project).selectedEditor
            .let { if (it is TextEditor && it.file == propertySourceFile.virtualFile) it.editor else null }

        if (isDnD) {
            // In drag-and-drop mode with no matching editor, the method returns without showing a
            // popup or calling back.
            if (editor == null) return

            val propertySource = editor.getPropertySourceAtCaret(propertySources)
            if (propertySource != null) {
                onSelected(propertySource)
                return
            }
        }

        selectPropertySource(propertySources, project, popUpPoint, editor, onSelected)
    }

    /**
     * The plain form of the extension below, for callers outside an Editor receiver.
     */
    @JvmName("propertySourceAtCaret")
    fun getPropertySourceAtCaret(editor: Editor, propertySources: List<PropertySource>): PropertySource? =
        editor.getPropertySourceAtCaret(propertySources)

    fun Editor.getPropertySourceAtCaret(propertySources: List<PropertySource>): PropertySource? {
        val offset = caretModel.offset
        // The first source whose root element's range contains the caret offset wins, and sources
        // without a root element never match. For example, a caret at 120 with documents spanning
        // 0–80 and 81–200 picks the second document.
        return propertySources.firstOrNull { it.rootElement?.textRange?.containsOffset(offset) == true }
    }

    fun selectPropertySource(
        propertySources: List<PropertySource>,
        project: Project,
        popUpPoint: RelativePoint? = null,
        editor: Editor? = null,
        onItemChosen: (PropertySource) -> Unit,
    ) {
        when (propertySources.size) {
            0 -> {} //properties not found, but that is valid case

            1 -> onItemChosen(propertySources.first())

            else -> showPopUp(propertySources, onItemChosen, editor, popUpPoint, project)
        }
    }

    private fun showPopUp(
        propertySources: List<PropertySource>,
        onItemChosen: (PropertySource) -> Unit,
        editor: Editor?,
        popUpPoint: RelativePoint?,
        project: Project,
    ) {
        // Shared by the item actions, the close listener and the selection listener, so at most
        // one highlight is alive at a time.
        var propertySourceHighlighter: RangeHighlighter? = null

        val popup = JBPopupFactory.getInstance()
            .createActionGroupPopup(
                CorePropertiesBundle.message("select.property.source"),
                DefaultActionGroup(
                    propertySources
                        .map {
                            object : PropertySourceAction(it) {
                                override fun actionPerformed(e: AnActionEvent) {
                                    try {
                                        // The finally block removes the highlight even if the
                                        // callback throws.
                                        onItemChosen(propertySource)
                                    } finally {
                                        propertySourceHighlighter?.dispose()
                                    }
                                }
                            }
                        }
                ),
                DataContext.EMPTY_CONTEXT,
                JBPopupFactory.ActionSelectionAid.NUMBERING,
                false
            )

        popup.addListener(
            object : JBPopupListener {
                override fun onClosed(event: LightweightWindowEvent) {
                    // Only a cancelled close disposes here; an OK close is left to the chosen
                    // action's finally block.
                    if (!event.isOk) {
                        propertySourceHighlighter?.dispose()
                    }
                }
            }
        )

        popup.addListSelectionListener { event: ListSelectionEvent ->
            propertySourceHighlighter?.dispose()
            // Cleared before the lookup, so a selection with no root element or no editor leaves
            // nothing highlighted.
            propertySourceHighlighter = null

            val action = selectedPropertySourceAction(event)
            val elementToHighlight = action?.propertySource?.rootElement
            if (elementToHighlight != null) {
                propertySourceHighlighter = editor?.let { highlightPropertySource(it, elementToHighlight) }
            }
        }

        if (popUpPoint != null) {
            popup.show(popUpPoint)
        } else {
            popup.showCenteredInCurrentWindow(project)
        }
    }

    /**
     * Marks whole lines from the element's start offset to its end offset with the search-result
     * colours. The caller owns the returned highlighter and must dispose it.
     */
    private fun highlightPropertySource(editor: Editor, element: PsiElement): RangeHighlighter {
        val textRange = element.textRange

        // highlighter layer
        return editor.markupModel.addRangeHighlighter(
            EditorColors.SEARCH_RESULT_ATTRIBUTES,
            textRange.startOffset,
            textRange.endOffset,
            6000,
            HighlighterTargetArea.LINES_IN_RANGE
        )
    }

    private fun selectedPropertySourceAction(e: ListSelectionEvent): PropertySourceAction? {
        // Each list item must be an AnActionHolder; an action that is not a PropertySourceAction
        // yields null.
        val list = e.source as JList<*>
        @Suppress("UsePropertyAccessSyntax")
        val selectedValue = list.selectedValue as AnActionHolder
        val action = selectedValue.action
        return action as? PropertySourceAction
    }
}
