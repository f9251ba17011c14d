/*
 * Builds a settings panel that edits the mapping-type overrides of one DatabaseInfo in a table
 * with a toolbar. Assigning databaseInfo first writes the table's rows back to the previously held
 * info through apply, then loads the new info's list into the table model. Adding a row, editing
 * through the toolbar or double-clicking a row opens a MappingTypeEditor, but the add and edit
 * paths refuse while the project is indexing and show a warning balloon instead. Rows added in the
 * table reach the DatabaseInfo only when apply runs, either when called directly or at the next
 * assignment.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.DatabaseInfo
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.AnActionButtonRunnable
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.JBTable
import com.intellij.util.SmartList
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel

open class DatabaseInfoPanel(val project: Project) {

  private val mappingTableModel: ListTableModel<MappingType>
  private val mappingTable: JBTable
  private val myPanel: BorderLayoutPanel

  init {
    mappingTableModel = object : ListTableModel<MappingType>(
        arrayOf<ColumnInfo<*, *>>(JavaTypeColumn(), LiquibaseTypeColumn(), TypeParametersColumn()),
        SmartList<MappingType>()) {}

    // A double-click edits the selected row and anchors any warning balloon at the click point.
    mappingTable = JBTable(mappingTableModel).also {
      it.emptyText.text = SettingsResourceBundle.message("no.override.mappings")
      it.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
          if (e != null && e.clickCount == 2) {
            editItem(RelativePoint(e))
          }
        }
      })

      // Column 0 is the JavaTypeColumn, given the order of the column array above.
      it.columnModel.getColumn(0).apply {
        preferredWidth = 220
        cellRenderer = JavaTypeCellRender()
      }

      it.columnModel.getColumn(2).apply {
        preferredWidth = 90
      }

      it.tableHeader.defaultRenderer = TableHeaderRenderer()
    }

    val tableDecoratorPanel: JPanel = ToolbarDecorator.createDecorator(mappingTable)
        .setToolbarPosition(ActionToolbarPosition.TOP)
        .setEditAction(it@ AnActionButtonRunnable { editItem(it.preferredPopupPoint) })
        .setAddAction(it@ AnActionButtonRunnable {
          // The indexing check runs before the new MappingType is created, so nothing is built
          // while indexing.
          if (checkDumbMode(it.preferredPopupPoint)) {
            return@AnActionButtonRunnable
          }

          val newType = MappingType()
          // The add button is reachable before any database info is set; the action does
          // nothing in that case, as the edit path does.
          val info = databaseInfo ?: return@AnActionButtonRunnable
          val dialog = MappingTypeEditor(project, info, newType)
          // The row is added only when the dialog is confirmed; on cancel newType is dropped.
          if (dialog.showAndGet()) {
            mappingTableModel.addRow(newType)
          }
        })
        .disableUpAction()
        .disableDownAction()
        .createPanel()

    val panel = FormBuilder.createFormBuilder().panel

    myPanel = BorderLayoutPanel(10, 12).also {
      it.addToTop(panel)
      it.addToCenter(JPanel(BorderLayout(10, 4)).apply {
        add(JBLabel("Mapping types:"), BorderLayout.NORTH)
        add(tableDecoratorPanel, BorderLayout.CENTER)
      })
    }
  }

  /**
   * Returns true while the project is indexing, after showing the warning, so callers stop before
   * opening an editor.
   */
  private fun checkDumbMode(relativePoint: RelativePoint?): Boolean {
    if (DumbService.isDumb(project)) {
      showDumbPopup(relativePoint)
      return true
    }
    return false
  }

  private fun showDumbPopup(relativePoint: RelativePoint?) {
    val balloon = JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(SettingsResourceBundle.message("modifying.type.is.not.available.during.indexing"),
            MessageType.WARNING, null)
        .createBalloon()

    // With no popup point the balloon is centred over the table.
    if (relativePoint != null) {
      balloon.show(relativePoint, Balloon.Position.below)
    } else {
      balloon.showInCenterOf(mappingTable)
    }
  }


  var databaseInfo: DatabaseInfo? = null
    set(value) {
      // apply runs while field still holds the old info, so pending table rows go to that info and
      // not to the new one; on the first assignment field is null and apply does nothing.
      apply()

      field = value
      if (value != null) {
        // A null value leaves the table showing the previous rows, although apply then has no
        // target.
        mappingTableModel.items = value.mappingTypes
      }
    }

  private fun editItem(relativePoint: RelativePoint?) {
    if (checkDumbMode(relativePoint)) {
      return
    }

    val selectedRow = mappingTable.selectedRow
    // Nothing happens with no selected row (selectedRow is -1) or no database info; the dialog's
    // result is not checked here.
    if (selectedRow >= 0 && databaseInfo != null) {
      val selectedItem = mappingTableModel.getItem(selectedRow)
      MappingTypeEditor(project, databaseInfo!!, selectedItem).show()
    }
  }

  /**
   * Replaces the info's mappingTypes with a new list built from the table's current items; returns
   * at once when no info is set.
   */
  fun apply() {
    val databaseInfo = databaseInfo ?: return
    val items = mappingTableModel.items
    databaseInfo.mappingTypes = items.toMutableList()
  }

  fun getPanel(): JPanel {
    return myPanel
  }
}
