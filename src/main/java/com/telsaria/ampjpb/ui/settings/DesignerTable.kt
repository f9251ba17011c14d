/*
 * Shows four designers (entity, changelog, repository, SQL) as table rows with a read-only name
 * column and three checkbox columns, and moves their flags between the table and a ViewModeState.
 * loadFromState builds one DesignerStateModel per designer and puts them in the list model.
 * Checkbox edits write straight onto those row objects. isModified and saveState find the rows
 * again through the localized names in the companion object, so they only see designers after a
 * load; until then every lookup is null.
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampjpb.config.ViewModeStateComponent.DesignerState
import com.telsaria.ampjpb.config.ViewModeStateComponent.ViewModeState
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import javax.swing.JTable

abstract class DesignerTable() : TableView<DesignerStateModel>() {
    init {
        autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        setPreferredScrollableViewportSize(JBUI.size(200, -1))
        // Seven rows of a DPI-scaled 32 pixels set how tall the scrollable view asks to be.
        setVisibleRowCount(7)
        rowHeight = JBUI.scale(32)
    }

    /**
     * Columns come in a fixed order: name, then inspector, palette and editor toolbar flags, each
     * header taken from the resource bundle.
     */
    open fun createTableModel(): ListTableModel<DesignerStateModel> {
        val inspector = SettingsResourceBundle.message("inspector.tool.window")
        val palette = SettingsResourceBundle.message("palette.tool.window")
        val toolbar = SettingsResourceBundle.message("editor.toolbar")

        return ListTableModel(


            *arrayOf(
            NameColumnInfo(), object : CheckBoxColumnInfo(inspector) {
                // The SQL designer has no inspector, so its cell stays empty and read-only
                override fun valueOf(item: DesignerStateModel?): Boolean? {
                    return if (item?.name == SQL_ITEM) null else item?.isInspector
                }

                override fun setValue(item: DesignerStateModel?, value: Boolean?) {
                    // A null from the cell is stored as false, so the row flag always holds a
                    // plain value.
                    item?.isInspector = value ?: false
                }

                override fun isCellEditable(item: DesignerStateModel?): Boolean {
                    return item?.name != SQL_ITEM
                }
            },
            object : CheckBoxColumnInfo(palette) {
                override fun valueOf(item: DesignerStateModel?): Boolean? {
                    return item?.isPalette
                }

                override fun setValue(item: DesignerStateModel?, value: Boolean?) {
                    item?.isPalette = value ?: false
                }
            },
            object : CheckBoxColumnInfo(toolbar) {
                override fun valueOf(item: DesignerStateModel?): Boolean? {
                    return item?.isEditorToolbar
                }

                override fun setValue(item: DesignerStateModel?, value: Boolean?) {
                    item?.isEditorToolbar = value ?: false
                }
            }
        ))
    }

    class NameColumnInfo : ColumnInfo<DesignerStateModel, String>("Name") {
        override fun valueOf(item: DesignerStateModel?): String? {
            return item?.name
        }

        override fun isCellEditable(item: DesignerStateModel?): Boolean {
            return false
        }
    }

    /**
     * Reporting the boxed Boolean class makes JTable pick its checkbox renderer and editor for
     * these columns.
     */
    abstract class CheckBoxColumnInfo(name: String) : ColumnInfo<DesignerStateModel, Boolean?>(name) {
        override fun isCellEditable(item: DesignerStateModel?): Boolean {
            return true
        }

        override fun getColumnClass(): Class<*> {
            return Boolean::class.javaObjectType
        }
    }

    /**
     * Rows are keyed by their display name; if two names were equal, associateBy keeps only the
     * later row.
     */
    protected fun getDesigners(): Map<String?, DesignerStateModel> {
        return listTableModel.items.associateBy { it.name }
    }

    /**
     * Modified means any of the four designers differs. For example, if the state's entityDesigner
     * has isPalette false and the table row is ticked, the first check fails and this returns
     * true.
     */
    open fun isModified(state: ViewModeState): Boolean {
        val designers = getDesigners()

        val isOk =
            equalsDesigner(state.entityDesigner, designers[ENTITY_ITEM]) &&
                    equalsDesigner(state.liquibaseDesigner, designers[LIQUIBASE_ITEM]) &&
                    equalsDesigner(state.repositoryDesigner, designers[REPOSITORY_ITEM]) &&
                    equalsDesigner(state.sqlDesigner, designers[SQL_ITEM])

        return !isOk
    }

    fun loadFromState(state: ViewModeState) {
        listTableModel.setItems(createListDesigners(state))
    }

    /**
     * A null designer in the state becomes a fresh DesignerState, so the table always gets four
     * rows. Such a state then differs from the table, because equalsDesigner(null, row) is false.
     */
    protected open fun createListDesigners(state: ViewModeState): MutableList<DesignerStateModel> {
        return mutableListOf(
             DesignerStateModel(ENTITY_ITEM, state.entityDesigner ?: DesignerState()),
             DesignerStateModel(LIQUIBASE_ITEM, state.liquibaseDesigner ?: DesignerState()),
             DesignerStateModel(REPOSITORY_ITEM, state.repositoryDesigner ?: DesignerState()),
             DesignerStateModel(SQL_ITEM, state.sqlDesigner ?: DesignerState()),
        )
    }

    /**
     * Two references to the same object, or two nulls, count as equal. Otherwise one null means
     * unequal, and two objects are compared only on the three flags.
     */
    protected fun equalsDesigner(designer1: DesignerState?, designer2: DesignerState?): Boolean {
        if (designer1 === designer2) {
            return true
        }
        return if (designer1 == null || designer2 == null) {
            false
        } else designer1.isInspector == designer2.isInspector &&
                designer1.isPalette == designer2.isPalette &&
                designer1.isEditorToolbar == designer2.isEditorToolbar
    }

    /**
     * A designer with no matching row is written back as null.
     */
    open fun saveState(state: ViewModeState) {
        val designers = getDesigners()
        state.entityDesigner = designers[ENTITY_ITEM]?.toDesignerState()
        state.liquibaseDesigner = designers[LIQUIBASE_ITEM]?.toDesignerState()
        state.repositoryDesigner = designers[REPOSITORY_ITEM]?.toDesignerState()
        state.sqlDesigner = designers[SQL_ITEM]?.toDesignerState()
    }

    companion object {
        /**
         * These localized strings are both the name column's text and the keys that tie rows to
         * state fields. They are read once, when the companion object is initialized.
         */
        val ENTITY_ITEM: String = SettingsResourceBundle.message("designers.entity")
        val LIQUIBASE_ITEM: String = SettingsResourceBundle.message("designers.changelog")
        val REPOSITORY_ITEM: String = SettingsResourceBundle.message("designers.repository")
        val SQL_ITEM: String = SettingsResourceBundle.message("designers.sql")
    }

}
