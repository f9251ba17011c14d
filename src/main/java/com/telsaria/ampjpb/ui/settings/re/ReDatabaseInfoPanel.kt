/*
 * Shows the override mappings of one database info as a two-column table (SQL type, Java type),
 * with toolbar add and edit actions that open ReMappingTypeEditor. The table model keeps its own
 * list of rows, and apply copies that list back into the current database info. The databaseInfo
 * setter calls apply before switching, so edits made for the previous database are kept.
 * Double-click and the edit action share editItem, which does nothing without a selected row or a
 * database info.
 */
package com.telsaria.ampjpb.ui.settings.re

import com.telsaria.ampjpb.config.ReDatabaseInfo
import com.telsaria.ampjpb.config.ReMappingType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.settings.db.JavaTypeCellRender
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.project.Project
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.intellij.util.SmartList
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel

class ReDatabaseInfoPanel(val project: Project) {
  private val mappingTable: JBTable
  private val mappingTableModel: ListTableModel<ReMappingType>
  private val myPanel: BorderLayoutPanel
  var databaseInfo: ReDatabaseInfo? = null
    set(value) {
      // store edits of the previously shown database before switching
      apply()
      field = value
      if (value != null) {
        mappingTableModel.items = value.mappingTypes
      }
    }

  val panel: JPanel get() = myPanel

  init {
    // Column order fixes the indexes used below: 0 is the SQL type and 1 is the Java type.
    val infos = arrayOf<ColumnInfo<*, *>>(SqlTypeColumn(), JavaTypeColumn())
    mappingTableModel = object : ListTableModel<ReMappingType>(infos, SmartList<ReMappingType>()) {}

    mappingTable = JBTable(mappingTableModel)
    mappingTable.emptyText.text = SettingsResourceBundle.message("no.override.mappings")
    mappingTable.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent?) {
        if (e?.clickCount == 2) {
          editItem()
        }
      }
    })
    mappingTable.columnModel.getColumn(0).preferredWidth = 100
    // Only the Java type column gets the custom renderer; the SQL column keeps the default one.
    mappingTable.columnModel.getColumn(1).cellRenderer = JavaTypeCellRender()

    val tableDecoratorPanel = ToolbarDecorator.createDecorator(mappingTable)
      .setToolbarPosition(ActionToolbarPosition.TOP)
      .setEditAction { editItem() }
      .setAddAction {
        // The row is added to the model only when the dialog is closed with OK, so a cancelled add
        // leaves the table unchanged.
        val newMappingType = ReMappingType()
        // With no database info set the action does nothing, as the edit path does.
        val info = databaseInfo ?: return@setAddAction
        val editor = ReMappingTypeEditor(project, info, newMappingType)
        if (editor.showAndGet()) {
          mappingTableModel.addRow(newMappingType)
        }
      }
      .disableUpAction()
      .disableDownAction()
      .createPanel()

    myPanel = BorderLayoutPanel(10, 12)
    val rootPanel = JPanel(BorderLayout(10, 4))
    rootPanel.add(tableDecoratorPanel, BorderLayout.CENTER)

    myPanel.addToCenter(rootPanel)
  }

  private fun editItem() {
    val selectedRow = mappingTable.selectedRow
    val info = databaseInfo
    if (selectedRow >= 0 && info != null) {
      val selectedItem = mappingTableModel.getItem(selectedRow)
      // The dialog gets the row object itself, so whatever it writes changes the model's item in
      // place, without re-adding the row.
      val mappingTypeEditor = ReMappingTypeEditor(project, info, selectedItem)
      mappingTypeEditor.show()
    }
  }

  fun apply() {
    val info = databaseInfo ?: return
    // toMutableList hands the info a fresh list, so rows added to the model later reach the info
    // only on the next apply. The row objects themselves stay shared.
    info.mappingTypes = mappingTableModel.items.toMutableList()
  }
}
