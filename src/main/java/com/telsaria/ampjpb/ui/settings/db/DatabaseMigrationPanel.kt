/*
 * Builds the database-migration settings page: a list on the left holds one DatabaseInfo per
 * unique main DbType, and the selected entry's mapping types are edited in a DatabaseInfoPanel on
 * the right, swapped in through a CardLayout. loadFromState fills the list from stored state and
 * creates a fresh DatabaseInfo for each type with no stored entry; adding, removing and reordering
 * are disabled, so the list is fixed. Selecting a row hands the object from editor.getMutable to
 * the item panel. isModified and saveToState first call itemPanel.apply so table edits reach that
 * object before the list editor compares or applies.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.DatabaseInfo
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.DatabaseMigrationState
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.swing.SListModelEditor
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.ui.AnActionButton
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListItemEditor
import java.awt.BorderLayout
import java.awt.CardLayout
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

class DatabaseMigrationPanel(project: Project) : LiquibasePanel(project) {

  private val state: DatabaseMigrationState

  private val itemEditor: ListItemEditor<DatabaseInfo>
  private val editor: SListModelEditor<DatabaseInfo>
  private val itemPanel: DatabaseInfoPanel
  private val itemPanelWrapper: JPanel

  companion object {
    /**
     * Card names used to switch between the description label and the item panel.
     */
    const val EMPTY = "empty"
    const val PANEL = "panel"
  }

  init {
    state = DatabaseMigrationConfig.getInstance(project).state
    itemEditor = object : ListItemEditor<DatabaseInfo> {
      override fun getItemClass(): Class<out DatabaseInfo> = DatabaseInfo::class.java

      // The mapping list is copied into a new list so rows added on the copy don't change the
      // original's list; the MappingType elements themselves are shared.
      override fun clone(item: DatabaseInfo, forInPlaceEditing: Boolean): DatabaseInfo {
        val copy = DatabaseInfo()
        copy.dbmsId = item.dbmsId
        copy.isEnabled = item.isEnabled
        copy.mappingTypes = item.mappingTypes.toMutableList()

        return copy
      }

      // No entry counts as empty to the list editor.
      override fun isEmpty(item: DatabaseInfo) = false

      // A missing id and an id that DbType.parse cannot read both get the same placeholder name.
      override fun getName(item: DatabaseInfo): String {
        val id = item.dbmsId
        if (id == null) {
          return "<unset DB id>"
        } else {
          val dbType = DbType.parse(id, null) ?: return "<unset DB id>"
          return dbType.liquibaseDbms
        }
      }
    }

    editor = MyListModelEditor(itemEditor)

    val cardLayout = CardLayout()
    itemPanelWrapper = JPanel(cardLayout)
    // The item panel is constructed inside a read action.
    itemPanel = ReadAction.compute<DatabaseInfoPanel, RuntimeException> { DatabaseInfoPanel(project) }

    editor.disableUpDownActions()
    editor.getToolbarDecorator().disableRemoveAction()
    editor.getToolbarDecorator().disableAddAction()
    editor.list.addListSelectionListener {
      val item = editor.selected
      if (item == null) {
        cardLayout.show(itemPanelWrapper, EMPTY)
        // Setting null still makes the item panel apply its rows to the previously shown info.
        itemPanel.databaseInfo = null
      } else {
        cardLayout.show(itemPanelWrapper, PANEL)
        itemPanel.databaseInfo = editor.getMutable(item)
      }
    }

    val descLabel = JLabel(SettingsResourceBundle.message("database.migration.description"))
    descLabel.apply { border = EmptyBorder(0, 25, 0, 25) }

    itemPanelWrapper.apply {
      add(descLabel, EMPTY)
      add(itemPanel.getPanel(), PANEL)
    }

    // Horizontal split with the list taking 0.3 of the width.
    val splitter = Splitter(false, 0.3f)
    splitter.apply {
      firstComponent = editor.createComponent().apply {
        border = JBUI.Borders.customLine(JBColor.border(), 1, 1, 1, 0)
      }
      secondComponent = itemPanelWrapper
    }

    layout = BorderLayout()
    add(splitter, BorderLayout.CENTER)
  }

  override fun loadFromState() {
    val data = ArrayList<DatabaseInfo>()
    // Entries follow the order of DbType.getUniqueMainTypes; stored entries whose id is not among
    // those types are not shown, and for duplicate ids only the first stored match is used.
    for (dbType in DbType.getUniqueMainTypes()) {
      val db = state.databaseInfos.find { it.dbmsId == dbType.id }
      if (db != null) {
        data.add(db)
      } else {
        val info = DatabaseInfo()
        info.dbmsId = dbType.id
        data.add(info)
      }
    }
    editor.reset(data)
  }

  override fun isModified(): Boolean {
    if (super.isModified()) {
      return true
    }

    // Flushes the current table rows first so editor.isModified sees them.
    itemPanel.apply()

    return editor.isModified
  }

  override fun saveToState() {
    itemPanel.apply()

    editor.ensureNonEmptyNames(SettingsResourceBundle.message("database.migration.not.empty.dbms"))
    // Runs after the name check, so the list editor validates names before anything is written to
    // state.
    if (isModified()) {
      val data = editor.apply()
      // Entries for which DatabaseInfo.isEmpty reports true are left out of the saved state.
      state.databaseInfos = data.filter { !it.isEmpty() }.toMutableList()
    }
  }

  inner class MyListModelEditor(itemEditor: ListItemEditor<DatabaseInfo>)
    : SListModelEditor<DatabaseInfo>(itemEditor) {

    /**
     * Adding does nothing here, matching the disabled add action.
     */
    override fun addActionPerformed(anActionButton: AnActionButton) {}

    /**
     * No icon when the id is unset or cannot be parsed.
     */
    override fun getIcon(value: DatabaseInfo?): Icon? {
      if (value != null && value.dbmsId != null) {
        val dbType = DbType.parse(value.dbmsId!!, null)
        if (dbType != null) {
          return JpbUiUtil.getDbTypeIcon(dbType)
        }
      }

      return null
    }
  }
}
