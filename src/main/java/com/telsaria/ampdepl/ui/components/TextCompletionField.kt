/*
 * Gives a text field a list of suggestions. On first focus it loads the values once in a coroutine
 * and keeps them; only the provider call runs off the event thread. Each insert or removal in the
 * document filters them by a case-insensitive substring of the renderer's text and shows the
 * matches in a popup under the field. Down, Up, Enter and Escape, pressed in the field, move
 * through the list, choose or close it, and a click also chooses. Choosing writes the text while
 * updating is set, so that write does not reopen the popup. Two Row extensions add the field to a
 * UI DSL row, one of them for plain strings.
 */
package com.telsaria.ampdepl.ui.components

import com.telsaria.ampdepl.DeploymentCoroutineScopeHolder
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.Component
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListModel
import javax.swing.JList
import javax.swing.JPopupMenu
import javax.swing.ListCellRenderer
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * A text field that suggests values while the user types: the values come from [valuesProvider]
 * (loaded once, off the UI thread, when the field first gets the focus), the ones whose text holds
 * the typed text are listed in a popup below the field, and choosing one writes its text.
 */
class TextCompletionField<T>(
    val project: Project?,
    private val renderer: TextCompletionRenderer<T>,
    private val valuesProvider: suspend () -> List<T>,
) : ExtendableTextField() {

    private val coroutineScope = DeploymentCoroutineScopeHolder.createChildScope(this)
    /**
     * Null until the first load finishes. A failed load stores an empty list, so the load is never
     * tried again.
     */
    private var values: List<T>? = null
    private var loading = false
    private val listModel = DefaultListModel<T>()
    private val list = JBList(listModel)
    private val popup = JPopupMenu()
    private var updating = false

    init {
        list.cellRenderer = ListCellRenderer<T> { _: JList<out T>, value: T, _: Int, selected: Boolean, _: Boolean ->
            val component = SimpleColoredComponent()
            renderer.customizeCellRenderer(this, TextCompletionRenderer.Cell(component, value))
            component.isOpaque = true
            component.background = if (selected) list.selectionBackground else list.background
            component as Component
        }
        // Neither the popup nor the list takes focus, so keys keep going to the field, whose key
        // listener steers the list.
        popup.isFocusable = false
        list.isFocusable = false
        popup.add(JBScrollPane(list))
        list.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = choose()
        })
        addFocusListener(object : FocusAdapter() {
            override fun focusGained(e: FocusEvent) = loadValues()
            override fun focusLost(e: FocusEvent) = popup.isVisible.let { if (it) popup.isVisible = false }
        })
        addKeyListener(object : KeyAdapter() {
            override fun keyPressed(e: KeyEvent) {
                if (!popup.isVisible) return
                when (e.keyCode) {
                    // Down stops at the last match and Up at the first: with three matches and
                    // index 2, Down stays at 2.
                    KeyEvent.VK_DOWN -> list.selectedIndex = minOf(list.selectedIndex + 1, listModel.size() - 1)
                    KeyEvent.VK_UP -> list.selectedIndex = maxOf(list.selectedIndex - 1, 0)
                    KeyEvent.VK_ENTER -> choose()
                    KeyEvent.VK_ESCAPE -> popup.isVisible = false
                    else -> return
                }
                e.consume()
            }
        })
        document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = showSuggestions()
            override fun removeUpdate(e: DocumentEvent) = showSuggestions()
            override fun changedUpdate(e: DocumentEvent) = Unit
        })
    }

    private fun loadValues() {
        // Focus during a load, or after one, starts nothing.
        if (values != null || loading) return
        loading = true
        // The coroutine runs on the EDT in any modality, so values and loading are written on the
        // UI thread. Only the provider call moves to IO. Loading shows no suggestions; the next
        // edit does.
        coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
            values = runCatching { withContext(Dispatchers.IO) { valuesProvider() } }.getOrDefault(emptyList())
            loading = false
        }
    }

    private fun showSuggestions() {
        // Skipped while choose writes the text and while the field is not on screen.
        if (updating || !isShowing) return
        val typed = text.orEmpty()
        val matching = values.orEmpty().filter { renderer.getText(it).contains(typed, ignoreCase = true) }
        listModel.clear()
        matching.forEach(listModel::addElement)
        // Empty text hides the popup even though every value matches it.
        if (matching.isEmpty() || typed.isEmpty()) {
            popup.isVisible = false
            return
        }
        // The first match is preselected, so Enter at once picks it.
        list.selectedIndex = 0
        popup.show(this, 0, height)
    }

    private fun choose() {
        val item = list.selectedValue ?: return
        popup.isVisible = false
        // The text write fires document events; with updating set, showSuggestions ignores them
        // and the popup stays closed.
        updating = true
        try {
            text = renderer.getText(item)
        } finally {
            updating = false
        }
    }
}

fun <T> Row.textCompletionField(
    project: Project,
    renderer: TextCompletionRenderer<T>,
    valuesProvider: suspend () -> List<T>,
): Cell<TextCompletionField<T>> = cell(TextCompletionField(project, renderer, valuesProvider))

/**
 * A completion field over plain names.
 */
fun Row.textCompletionField(
    project: Project,
    valuesProvider: suspend () -> List<String>,
): Cell<TextCompletionField<String>> = textCompletionField(project, object : TextCompletionRenderer<String>() {
    // A string is its own text.
    override fun getText(item: String): String = item
}, valuesProvider)
