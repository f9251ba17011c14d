/*
 * A Swing panel with a two-column table: a checkbox column and a method column, with one row per
 * key of the method-to-elements map it is given. The table model, the lazily built JBTable and the
 * method renderer all read the same row list, which is replaced through setData. updateMethodList
 * rebuilds the rows, leaving out methods that match a method of a chosen parent class while
 * keeping earlier checkbox choices. An unchecked method whose row has related methods is drawn in
 * the error colour, with a tooltip naming one of them.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.model.MethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.compareSignatureWith
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.JPanel
import javax.swing.JTable

class ExtractMethodsTable(private val methodElementsMap: Map<MethodPsi, List<PsiElement>>) : JPanel(BorderLayout()) {

    val model = object : JpbAbstractTableModel<ExtractMethodInfo>() {

        init {
            init()
        }

        // The order of the columns added here has to match COLUMN_SELECTED (0) and COLUMN_METHOD
        // (1), because the renderer and the column setup look columns up by those indexes.
        override fun createColumnMetaInfo(): List<ColumnMetaInfo<ExtractMethodInfo, *>> {
            val result = mutableListOf<ColumnMetaInfo<ExtractMethodInfo, *>>()

            // The checkbox column has a null header, so it shows no title.
            result += EditableColumnMetaInfo<ExtractMethodInfo, Boolean>(
                    null,
                    { it.isSelected },
                    { it, value -> it.isSelected = value },
                    Boolean::class.java
            )
            result += ColumnMetaInfo<ExtractMethodInfo, MethodPsi>(
                    EntityResourceBundle.message("method"),
                    { it.method },
                    MethodPsi::class.java
            )
            return result
        }

        // Only the checkbox column can be edited, so the method column is display-only.
        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
            return columnIndex == COLUMN_SELECTED
        }
    }

    /**
     * The table is built lazily on first access, which happens in the init block below, after the
     * model exists.
     */
    val table: JBTable by lazy {
        JBTable(model).apply {
            rowHeight = JBUI.scale(32)
            visibleRowCount = JBUI.scale(7)
        }
    }

    init {
        with(table) {
            with(columnModel.getColumn(COLUMN_METHOD)){
                cellRenderer = MethodCellRenderer()
            }

            with(columnModel.getColumn(COLUMN_SELECTED)) {
                cellRenderer = BooleanTableCellRenderer()
                cellEditor = JBTable.createBooleanEditor()
                // Keeps the checkbox column narrow so the method names get most of the width.
                maxWidth = 30
            }
        }

        model.setData(methodElementsMap.map {
            ExtractMethodInfo(it.key, it.value)
        })
    }

    fun updateMethodList(parentClass: PsiClass?){
        val data = model.getData()
        // Selections are remembered by method equality before the rows are rebuilt. For example,
        // if A and B are checked and B is now filtered out, the new rows contain A still checked,
        // and B's choice is lost.
        val selectedAttributes = data.filter { it.isSelected }.map { it.method }

        // Methods already declared in the parent class are not offered for extraction
        val map = if (parentClass != null){
            val parentDefinedMethods = parentClass.methods
            methodElementsMap.filter { !parentDefinedMethods.any { parentMethod -> parentMethod.compareSignatureWith(it.key.psiElement) } }
        } else methodElementsMap

        val extractMethodInfos = map.map { ExtractMethodInfo(it.key, it.value) }
        extractMethodInfos.forEach {
            it.isSelected = selectedAttributes.contains(it.method)
        }
        model.setData(extractMethodInfos)
    }

    inner class MethodCellRenderer : ColoredTableCellRenderer() {
        override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
            // If the checkbox cell of the same row does not hold a Boolean, nothing is appended
            // and the cell stays empty.
            val isSelected = table.getValueAt(row, COLUMN_SELECTED) as? Boolean ?: return

            val data = model.getData()
            // The row is found by matching its method to the rendered value. When no row matches,
            // an empty set is used, so the method is drawn with no warning.
            val relatedMethods = data.find { it.method == value }?.relatedMethods ?: setOf()
            if (value is MethodPsi) {
                val color: Color?
                val tooltip: String

                // The warning shows only while the method is unchecked. The tooltip names just the
                // first related method, even if there are several.
                if (relatedMethods.isNotEmpty() && !isSelected) {
                    color = NamedColorUtil.getErrorForeground()
                    tooltip = "${EntityResourceBundle.message("used.by")} ${relatedMethods.first().name}"
                } else {
                    color = null
                    tooltip = ""
                }
                toolTipText = tooltip
                append(value.toString(), SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, color))
            }
        }
    }

    companion object {
        const val COLUMN_SELECTED = 0
        const val COLUMN_METHOD = 1
    }
}
