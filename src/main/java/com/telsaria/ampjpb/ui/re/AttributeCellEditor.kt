/*
 * Edits the attribute cell of a column row, so the user can keep or rename the column's own
 * attribute or bind it to an attribute inherited from a parent. getTableCellEditorComponent builds
 * the choices from the DbColumnTreeNode and keeps the created combo box in cellEditorComponent.
 * stopCellEditing later reads that box, writes the choice back into the same node and asks the
 * relation panel to refresh. Editing must therefore start through getTableCellEditorComponent
 * before it can stop, and closing the popup ends the edit.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.re.bulk.RelationPanel
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.observable.util.whenPopupMenuWillBecomeInvisible
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.EditorComboBox
import com.intellij.ui.SimpleTextAttributes
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.DefaultComboBoxModel
import javax.swing.JList
import javax.swing.JTable
import javax.swing.ListCellRenderer
import javax.swing.plaf.basic.BasicComboBoxRenderer
import javax.swing.table.TableCellEditor

internal class AttributeCellEditor(
        private val dbColumnTreeNode: DbColumnTreeNode,
        val project: Project,
        private val relationPanel: RelationPanel?,
) : AbstractCellEditor(), TableCellEditor {
    private var cellEditorComponent: ComboBox<*>? = null

    /**
     * Reports the name of the current choice, falling back to the attribute's own name when no
     * attribute name is set.
     */
    override fun getCellEditorValue() = selectedAttribute.attributeName ?: selectedAttribute.attribute.name

    /**
     * Recomputed from the node on each access: a bound parent attribute wins, otherwise the
     * column's own attribute with its current name is used.
     */
    private val selectedAttribute: AttributeWrapper
        get() {
            val parentAttribute = dbColumnTreeNode.suitableParentAttribute
            return if (parentAttribute != null) {
                AttributeWrapper(parentAttribute)
            } else {
                val attribute = dbColumnTreeNode.attribute as EntityAttribute
                val attributeName = dbColumnTreeNode.attributeName ?: dbColumnTreeNode.attribute.name
                AttributeWrapper(attribute, attributeName, false)
            }
        }

    private val attributeWrappers: List<AttributeWrapper>
        get() {
            val attributeWrappers = mutableListOf<AttributeWrapper>()
            // The column's own attribute is left out only when it is an id and a parent attribute
            // is already bound.
            if (!dbColumnTreeNode.attribute.isId || dbColumnTreeNode.suitableParentAttribute == null) {
                val attribute = dbColumnTreeNode.attribute as EntityAttribute
                val attributeName = dbColumnTreeNode.attributeName ?: dbColumnTreeNode.attribute.name
                attributeWrappers += AttributeWrapper(attribute, attributeName, false)
            }
            attributeWrappers += dbColumnTreeNode.possibleParentAttributes.map { AttributeWrapper(it) }
            dbColumnTreeNode.suitableParentAttribute?.let { attributeWrappers + AttributeWrapper(it) }
            // the selected attribute always goes first
            attributeWrappers.remove(selectedAttribute)
            attributeWrappers.add(0, selectedAttribute)
            return attributeWrappers
        }

    override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component? {
        val attributeWrappers = attributeWrappers
        val coloredListRenderer = object : ColoredListCellRenderer<Any>() {
            // Each entry shows its name followed by a grayed marker telling whether it comes from
            // the parent or is a new attribute; values that are not wrappers stay blank.
            override fun customizeCellRenderer(list: JList<out Any>, value: Any, index: Int, selected: Boolean, hasFocus: Boolean) {
                if (value !is AttributeWrapper) {
                    return
                }
                val attributeName = value.attributeName ?: value.attribute.name
                append(attributeName)
                if (value.isParentAttribute) {
                    append(" " + EntityResourceBundle.message("from.parent"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                } else {
                    append(" " + EntityResourceBundle.message("new.attribute"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }

        // With a parent attribute bound, the box only selects. With no binding but more than one
        // choice, it is editable so that a new name can be typed. When the own attribute is the
        // only choice, no editor component is returned.
        cellEditorComponent = if (dbColumnTreeNode.suitableParentAttribute != null) {
            val box = ComboBox<Any>()
            box.renderer = coloredListRenderer
            box.model = CollectionComboBoxModel(attributeWrappers)
            @Suppress("USELESS_CAST")
            box as ComboBox<*>
        } else if (attributeWrappers.size > 1) {
            // An empty Java-typed document backs the editable text, and stopCellEditing reads the
            // typed name from it.
            val attributeDocument = EditorFactory.getInstance().createDocument("")
            val box = object : EditorComboBox(attributeDocument, project, JavaFileType.INSTANCE) {
                // Clears any items the base class put in the model before the wrappers are set.
                init {
                    (getModel() as? DefaultComboBoxModel<*>)?.removeAllElements()
                }

                // any given renderer is replaced by one drawing with the editor's font and size
                override fun setRenderer(renderer: ListCellRenderer<in Any>?) {
                    val editorRenderer = object : BasicComboBoxRenderer() {
                        override fun addImpl(comp: Component?, constraints: Any?, index: Int) {
                            comp ?: return
                            super.addImpl(comp, constraints, index)
                        }

                        override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component? {
                            // Draws with the editor's font and size, and renders nothing while the
                            // editor has no component.
                            val editorComponent = editor.editorComponent ?: return null
                            val editorFont = editorComponent.font
                            val component = coloredListRenderer.getListCellRendererComponent(list, value as? AttributeWrapper, index, isSelected, cellHasFocus)
                            component.font = editorFont
                            component.size = editorComponent.size
                            return coloredListRenderer
                        }
                    }
                    super.setRenderer(editorRenderer)
                }
            }
            box.model = CollectionComboBoxModel(attributeWrappers)
            box as ComboBox<*>
        } else {
            null
        }
        // Closing the popup commits the pick at once, with no separate Enter or focus change
        // needed.
        cellEditorComponent?.let {
            it.whenPopupMenuWillBecomeInvisible {
                stopCellEditing()
            }
        }
        cellEditorComponent?.model?.selectedItem = selectedAttribute
        return cellEditorComponent
    }

    override fun stopCellEditing(): Boolean {
        super.stopCellEditing()
        // Requires getTableCellEditorComponent to have created a box for this edit.
        val cellEditor = cellEditorComponent!!
        val selectedItem = cellEditor.model.selectedItem
        if (selectedItem is AttributeWrapper) {
            if (selectedItem.isParentAttribute) {
                // Binding to a parent attribute copies that attribute's fully qualified type into
                // the column node.
                dbColumnTreeNode.javaType = selectedItem.attribute.type.fqn
                dbColumnTreeNode.suitableParentAttribute = selectedItem.attribute
            } else {
                // In the editable box the typed document text wins over the selected item's name,
                // so a rename is kept even when the selected entry is unchanged.
                val text = if (cellEditor is EditorComboBox) {
                    cellEditor.document.text
                } else {
                    selectedItem.attributeName
                }
                dbColumnTreeNode.attributeName = text
                dbColumnTreeNode.suitableParentAttribute = null
            }
        }
        if (cellEditor is EditorComboBox) {
            // Commits the edited document so that its PSI matches the typed text.
            val instance = PsiDocumentManager.getInstance(project)
            instance.commitDocument(cellEditor.document)
        }
        relationPanel?.updatePossibleParentAttributes()
        // Always reports success, after the node has been updated and the panel refreshed.
        return true
    }
}
