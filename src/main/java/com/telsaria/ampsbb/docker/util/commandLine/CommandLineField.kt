/*
 * Adds a text field to a UI DSL row and binds Ctrl+Space to a completion action through the
 * field's input and action maps. The action reads the completion info property each time it runs,
 * so a changed info applies without rebuilding the field. It then lists the matching variants in a
 * popup menu at the caret.
 */
package com.telsaria.ampsbb.docker.util.commandLine

import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.KeyStroke

/**
 * A text field for a build command line. Ctrl+Space offers the variants of the current completion
 * info that start with the word before the caret, and the chosen one replaces that word.
 */
@Suppress("UNUSED_PARAMETER")
fun Row.commandLineField(project: Project, completionInfo: ObservableProperty<CommandLineCompletionInfo?>): Cell<JBTextField> {
    val field = JBTextField()
    field.inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "commandLine.completion")
    field.actionMap.put("commandLine.completion", object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent?) {
            // Without completion info, the key does nothing.
            val info = completionInfo.get() ?: return
            val caret = field.caretPosition
            val text = field.text
            // The word starts after the last space before the caret. For text "clean bu" with
            // caret 8, start is 6 and the prefix is "bu". With no space, start is 0.
            val start = text.lastIndexOf(' ', caret - 1) + 1
            val prefix = text.substring(start, caret)
            // An exact match is left out, since choosing it would change nothing.
            val variants = info.getVariants().filter { it.startsWith(prefix) && it != prefix }
            // With no candidates, no popup is shown.
            if (variants.isEmpty()) return
            val popup = JPopupMenu()
            variants.forEach { variant ->
                popup.add(JMenuItem(variant)).addActionListener {
                    // text and caret are the values captured when the popup opened. The word
                    // before the caret is replaced, the text after it is kept, and the caret moves
                    // to the end of the inserted variant.
                    field.text = text.substring(0, start) + variant + text.substring(caret)
                    field.caretPosition = start + variant.length
                }
            }
            // modelToView2D can return null; the popup then aligns with the field's left edge,
            // just below it.
            val rect = field.modelToView2D(caret)
            popup.show(field, rect?.x?.toInt() ?: 0, field.height)
        }
    })
    return cell(field)
}
