/*
 * Chooses the cell editor for each inspector row from the item's type. The first matching case
 * wins, so an item that supplies its own editor through WithEditor overrides every type-based
 * choice.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.editor

import com.telsaria.ampdepl.toolwindow.inspector.items.BooleanGroupItem
import com.telsaria.ampdepl.toolwindow.inspector.items.BooleanTableItem
import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.telsaria.ampdepl.toolwindow.inspector.items.IntegerTableItem
import com.telsaria.ampdepl.toolwindow.inspector.items.LongTableItem
import com.telsaria.ampdepl.toolwindow.inspector.items.WithEditor
import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.ptable.PTableCellEditorProvider
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.BooleanEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaComboEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.intellij.openapi.project.Project

class DeploymentPropertyEditorProvider(private val project: Project) : PTableCellEditorProvider {

    private val defaultEditor = DefaultTextEditor()
    /**
     * Each lazy editor is built on first request and then reused for every row of its type; the
     * default text editor is created at once.
     */
    private val myGroupItemEditor by lazy { DeploymentGroupItemEditor() }
    private val myIntEditor by lazy { NumberEditor.intEditor() }
    private val myLongEditor by lazy { NumberEditor.longEditor() }
    private val myBooleanEditor by lazy { BooleanEditor() }
    private val myBooleanGroupEditor by lazy { BooleanGroupItemEditor() }
    private val myComboEditor by lazy { JpaComboEditor() }

    /**
     * The column is ignored. BooleanGroupItem is tested before BooleanTableItem, so an item
     * matching both gets the expanding group checkbox. Anything unmatched falls back to plain
     * text.
     */
    override fun getCellEditor(item: PTableItem<*>, column: Int): PTableCellEditor? {
        return when (item) {
            is WithEditor -> item.getEditor(project)
            is DeploymentGroupItem -> myGroupItemEditor
            is IntegerTableItem -> myIntEditor
            is LongTableItem -> myLongEditor
            is BooleanGroupItem<*> -> myBooleanGroupEditor
            is BooleanTableItem -> myBooleanEditor
            is OptionsTableItem<*> -> myComboEditor
            else -> defaultEditor
        }
    }
}
