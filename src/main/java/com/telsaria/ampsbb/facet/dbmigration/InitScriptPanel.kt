/*
 * Adapts the shared changelog-init panel for Spring modules. It lays out rows for the source type
 * buttons, the source field, the diff scope and the DB type, and it works out which data store and
 * properties prefix the user means. Constructor values take priority over the UI: a preselected
 * store wins over the field's selection, and an explicit prefix wins over a lookup among the
 * module's Spring data sources.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampjpb.liquibase.action.InitChangeLogPanel
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import javax.swing.JPanel

class InitScriptPanel(
    module: Module,
    private val selectedDataSource: AbstractRdbmsStore? = null,
    private val dataSourcePrefix: String? = null
) : InitChangeLogPanel(module.project) {

    /**
     * Collected on first use, which only happens when propertiesPrefix is read with no explicit
     * prefix.
     */
    private val dataSources: List<SpringDataSource> by lazy {
        SpringDataSourceManager.getInstance(module.project).collectDataSources(module)
    }

    private val updateSourceFieldChangeListener = MigrationUpdateSourceFieldChangeListener()

    init {
        // Removes the base panel's listeners so that only the listener added below reacts to the
        // source buttons.
        sourceDbBtn.actionListeners.forEach(sourceDbBtn::removeActionListener)
        sourceModelBtn.actionListeners.forEach(sourceModelBtn::removeActionListener)

        sourceDbBtn.addActionListener(updateSourceFieldChangeListener)
        sourceModelBtn.addActionListener(updateSourceFieldChangeListener)

        // Preselects the given store in the DB field; when no store was given, the id passed is
        // null.
        sourceDbField.selectByDataSourceId(selectedDataSource?.id)
    }

    override fun createPanel(): DialogPanel {
        return panel {
            row(LiquibaseResourceBundle.title("source.type")) {
                val panel = JPanel(HorizontalLayout(10, 0, 2, null))
                panel.add(sourceModelBtn)
                panel.add(sourceDbBtn)
                cell(panel)
            }
            row(sourceValueLabel) {
                cell(sourceFieldPanel).align(AlignX.FILL)
            }
            // One gap setting shared by the diff-scope and DB-type rows.
            val customGaps = UnscaledGaps(3, 3, 3)
            row(diffScopeLabel) {
                cell(diffScopeComboBox).align(AlignX.FILL).customize(customGaps)
            }
            row(sourceDbTypeLabel) {
                cell(sourceDbTypeField).customize(customGaps)
            }
        }
    }

    /**
     * Yields null when the field's selection is not an AbstractRdbmsStore.
     */
    val dataSource: AbstractRdbmsStore?
        get() = selectedDataSource ?: this.sourceDbField.getSelectedDataSource() as? AbstractRdbmsStore

    /**
     * The first Spring data source whose dbProperties equal the resolved store's supplies the
     * prefix; with no match the result is null.
     */
    val propertiesPrefix: String? get() =
        dataSourcePrefix ?: dataSources.find { it.dbProperties == dataSource?.dbProperties }
            ?.propertiesPrefix

    inner class MigrationUpdateSourceFieldChangeListener : UpdateSourceFieldChangeListener() {
        /**
         * Has an empty body, so switching source type causes no dialog repaint from this listener.
         */
        override fun repaintDialog(isSnapshotModel: Boolean) {}
    }
}
