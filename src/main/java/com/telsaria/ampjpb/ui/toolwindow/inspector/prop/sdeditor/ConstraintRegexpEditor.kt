/*
 * Edits a constraint's regular expression inside a property table cell, using a single-line
 * SRegexpField with no border. setProperty loads the item's value as text. Enter commits the
 * current text through stopEditing and Escape cancels. getValue reports whatever text the field
 * holds.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampjpb.ui.SRegexpField
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintRegexpItem
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBPanel
import java.awt.event.KeyEvent
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.KeyStroke
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

class ConstraintRegexpEditor(project: Project) : BaseComponentEditor<ConstraintRegexpItem>() {
    val field: SRegexpField

    init {
        // Starts from a new empty document; setProperty fills in the text later.
        field = object : SRegexpField(EditorFactory.getInstance().createDocument(""), project) {
            override fun updateBorder(editor: EditorEx) {
                border = BorderFactory.createEmptyBorder()
            }

            override fun isOnLineMode() : Boolean {
                return true
            }
        }
        initKeyboardActions()
    }

    override fun getComponent(): JComponent {
        // Each call builds a new zero-inset panel and moves the single field into it.
        val jPanel = JBPanel<JBPanel<*>>(MigLayout(LC().insets("0px").fill().hideMode(3).noGrid()))
        jPanel.add(field, CC().growX().gap("0px"))
        return jPanel
    }

    fun initKeyboardActions() {
        field.registerKeyboardAction({ stopEditing(field.text) },
                KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)

        field.registerKeyboardAction({ cancelCellEditing() },
                KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
    }

    override fun getValue(): Any {
        return field.text
    }

    override fun setProperty(propertyItem: ConstraintRegexpItem) {
        // The value must be a String or null; null shows as an empty field, and any other type
        // makes the cast throw.
        field.setText(propertyItem.value as String? ?: "")
    }
}
