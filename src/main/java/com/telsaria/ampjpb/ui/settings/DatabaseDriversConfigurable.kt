/*
 * Provides a settings page for editing database driver entries, with a driver list on the left and
 * an editor panel on the right. reset fills the list model with one entry per distinct driver
 * class, taken as a clone from the stored state or created blank. Selecting an entry hands that
 * same object to the DbDriverPanel, so edits go straight into the model. isModified and apply
 * first flush the panel with save(), then compare the model against the stored state. apply writes
 * the non-empty entries back to that state.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampintellij.settings.fireApplied
import com.telsaria.ampjpb.dbdrivers.DatabaseDriversConfigState
import com.telsaria.ampjpb.dbdrivers.DbDriver
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.MssqlJtdsType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.Splitter
import com.intellij.ui.CollectionListModel
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.framework.base.deepClonePolymorphic

import java.awt.CardLayout

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

class DatabaseDriversConfigurable : Configurable, SearchableConfigurable {

    companion object {
        /**
         * EMPTY and PANEL name the two CardLayout cards: the "no driver selected" label and the
         * driver editor.
         */
        const val EMPTY = "empty"
        const val PANEL = "panel"

        val ID = "com.telsaria.ampjpb.dbDrivers"

        val DISPLAY_NAME: String = DbDriversBundle.message("database.drivers")
    }

    private val itemPanelWrapper: JPanel
    private val itemPanel: DbDriverPanel

    val state = DatabaseDriversConfigState.getInstance()
    val driversCopy: MutableList<DbDriver> = state.drivers.deepClonePolymorphic()

    private val splitter = Splitter(false, 0.3f)

    private val driversModel = CollectionListModel<DbDriver>()

    init {
        itemPanelWrapper = JPanel(CardLayout())

        // Builds the editor panel inside a read action, so its constructor runs with read access.
        itemPanel = ReadAction.compute<DbDriverPanel, RuntimeException> { DbDriverPanel() }

        val renderDriver: (driverLabel: JBLabel, driver: DbDriver?, index: Int) -> Unit = { driverLabel, driver, _ ->
            if (driver != null) {
                // Finds the type by matching its driver class to the driver id. When nothing
                // matches, the label shows the raw id with no icon.
                val dbType = DbType.allTypes(true).find { it.driverClass == driver.id }
                if (dbType == null) {
                    driverLabel.text = driver.id
                } else {
                    driverLabel.icon = JpbUiUtil.getDbTypeIcon(dbType)

                    // The two MSSQL variants get their own bundle captions instead of the type
                    // caption.
                    if (dbType is MssqlType) {
                        driverLabel.text = if (dbType is MssqlJtdsType) {
                            DbDriversBundle.message("microsoft.sql.server.jtds")
                        } else {
                            DbDriversBundle.message("microsoft.sql.server")
                        }
                    } else {
                        driverLabel.text = dbType.caption
                    }
                }
            }
        }

        val driversList = JBList(driversModel).apply {
            border = JBUI.Borders.customLine(JBColor.border(), 1)
            cellRenderer = SimpleListCellRenderer.create(renderDriver)

            // Shows the placeholder card and detaches the panel when the selection is cleared.
            // Otherwise the panel edits the selected model object itself, not a copy.
            addListSelectionListener {
                val selectedItem = selectedValue
                if (selectedItem == null) {
                    (itemPanelWrapper.layout as CardLayout).show(itemPanelWrapper, EMPTY)
                    itemPanel.dbDriver = null
                } else {
                    (itemPanelWrapper.layout as CardLayout).show(itemPanelWrapper, PANEL)
                    itemPanel.dbDriver = selectedItem
                }
            }
        }

        val descLabel = JLabel(DbDriversBundle.message("database.driver.not.selected")).also {
            it.border = EmptyBorder(0, 25, 0, 25)
        }
        itemPanelWrapper.add(descLabel, EMPTY)
        itemPanelWrapper.add(itemPanel, PANEL)

        with(splitter) {
            firstComponent = driversList
            secondComponent = itemPanelWrapper
        }
    }

    override fun createComponent(): JComponent {
        return BorderLayoutPanel().apply {
            addToCenter(splitter)
        }
    }

    override fun isModified(): Boolean {
        // Flushes pending edits from the panel into the selected model entry before the
        // comparison.
        itemPanel.save()

        driversModel.items.forEach { editableDriverInfo ->
            val stateDriver = state.drivers.find { it.id == editableDriverInfo.id }
            // An entry missing from the stored state counts as a change only if it has content, so
            // the blank entries added by reset do not count.
            if (stateDriver == null) {
                if (!editableDriverInfo.isEmpty()) return true
            } else {
                // Only version and libraries are compared, and the entry is matched to the stored
                // one by id.
                if (stateDriver.version != editableDriverInfo.version || stateDriver.libraries != editableDriverInfo.libraries)
                    return true
            }
        }

        return false
    }

    override fun apply() {
        fireApplied(this)

        itemPanel.save()
        if (isModified) {
            // Empty entries are dropped, and the rest are cloned so that later edits in the open
            // dialog do not reach the stored state.
            state.drivers = driversModel.items.filter { !it.isEmpty() }.map(DbDriver::clone).toMutableList()
        }
    }

    override fun reset() {
        driversModel.removeAll()

        // Several types sharing one driver class produce a single entry because of distinct().
        driversModel.add(
            DbType.allTypes(true)
                .map { it.driverClass }
                .distinct()
                .map { driverClass ->
                    state.drivers.find { it.id == driverClass }?.clone() ?: DbDriver().apply {
                        id = driverClass
                    }
                })
    }

    override fun getId() = ID
    override fun getDisplayName() = DISPLAY_NAME

    override fun getHelpTopic() = JpaHelpConstants.PluginDoc.databaseConnections
}
