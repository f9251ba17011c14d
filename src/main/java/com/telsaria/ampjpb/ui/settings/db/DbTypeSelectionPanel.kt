/*
 * Shows one label-and-checkbox pair for each main database type and turns the ticked boxes into
 * enabled or disabled entries of a migration state. The constructor lays the pairs out in
 * side-by-side column panels and records each checkbox in a map keyed by type. Every public method
 * works only through that map: commit writes the selection into the state, setSelectedDbIds pushes
 * a selection back into the boxes, and the remaining two attach listeners or report whether
 * anything is ticked.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.ui.StudioMigLayout
import com.telsaria.ampjpb.config.DatabaseInfo
import com.telsaria.ampjpb.config.DatabaseMigrationState
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.scale.JBUIScale
import java.awt.event.ActionListener
import javax.swing.JCheckBox
import javax.swing.JPanel
import net.miginfocom.layout.AC
import net.miginfocom.layout.LC

/**
 * Panel with a check box for each main database type.
 */
class DbTypeSelectionPanel(
    selectedTypes: List<DbType> = emptyList(),
    private val columnComponentCount: Int = 4
) : JPanel(HorizontalLayout(JBUIScale.scale(10))) {

    /**
     * Filled once in init with one entry per main type, so the ticked state of these boxes is the
     * only selection commit and isAnySelected see.
     */
    private val dbTypeCheckBoxMap = mutableMapOf<DbType, JCheckBox>()

    init {
        this.dbTypeCheckBoxMap.clear()
        var currentLibPanel = createFormPanel()
        DbType.getUniqueMainTypes()
            .forEachIndexed { componentIdx, dbType ->
                val libraryLabel = JBLabel(dbType.id)
                    .apply {
                        icon = JpbUiUtil.getDbTypeIcon(dbType)
                    }
                val libraryCheck = JBCheckBox()
                if (dbType in selectedTypes) {
                    libraryCheck.isSelected = true
                }

                currentLibPanel.add(libraryLabel)
                currentLibPanel.add(libraryCheck)
                // Counts types, not components: with columnComponentCount 4, indexes 3, 7, 11
                // close a column, so each column holds four types, that is eight components.
                if (componentIdx % columnComponentCount == columnComponentCount - 1) {
                    add(currentLibPanel)
                    currentLibPanel = createFormPanel()
                }
                this.dbTypeCheckBoxMap[dbType] = libraryCheck
            }
        // the last column may be only partly filled
        if (currentLibPanel.componentCount > 0) {
            add(currentLibPanel)
        }

    }

    /**
     * wrapAfter(2) starts a new row after each label and its checkbox.
     */
    private fun createFormPanel(): JPanel =
        JPanel(
            StudioMigLayout(
                LC().insets("0px")
                    .fillX()
                    .hideMode(3)
                    .wrapAfter(2),
                AC().growPrio(200, 1),
                AC().align("top")
            )
        )

    fun commit(migrationState: DatabaseMigrationState) {
        val selectedTypes = dbTypeCheckBoxMap.filter { it.value.isSelected }.map { (dbType, _) -> dbType }
        val databaseInfos = migrationState.databaseInfos
        selectedTypes.forEach { dbType ->
            val existingDbInfo = databaseInfos.firstOrNull { it.dbmsId == dbType.id }
            if (existingDbInfo != null) {
                existingDbInfo.isEnabled = true
            } else {
                databaseInfos.add(
                    DatabaseInfo()
                        .apply {
                            dbmsId = dbType.id
                            isEnabled = true
                        }
                )
            }
        }

        // Any entry whose dbmsId is not a ticked type id is disabled but kept, including entries
        // for types this panel does not show.
        val unselectedDatabaseInfos = databaseInfos.filter {
            selectedTypes.map {
                dbType -> dbType.id
            }.none { id ->
                it.dbmsId == id
            }
        }
        unselectedDatabaseInfos.forEach { info ->
            info.isEnabled = false
        }
    }

    /**
     * The same listener is attached to every checkbox.
     */
    fun addActionListener(listener: ActionListener) {
        dbTypeCheckBoxMap.map { (_, checkbox)  ->
            checkbox.addActionListener(listener)
        }
    }


    /**
     * Each box is ticked exactly when its type id is in the list and cleared otherwise; ids
     * matching no type are ignored.
     */
    fun setSelectedDbIds(selectedDatabaseIds: List<String?>) {
        dbTypeCheckBoxMap.forEach { (dbType, box) ->
            box.isSelected = selectedDatabaseIds.any { id -> id == dbType.id}
        }
    }

    fun isAnySelected() = dbTypeCheckBoxMap.any { (_, checkbox) -> checkbox.isSelected }

}
