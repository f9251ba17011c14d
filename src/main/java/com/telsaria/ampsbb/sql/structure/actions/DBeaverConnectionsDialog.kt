/*
 * Modal picker that lists candidate CustomDataStores, lets the user narrow them with a search
 * field, and on OK registers the chosen one through DataStoreManagerExtension. The companion
 * createDataStore is the entry point: it builds the dialog, waits on showAndGetExitCode, reads the
 * single selection and shows an information notification naming the created store. The full
 * dataStores list never changes, while model holds only the visible subset, which
 * filterTextChanged rebuilds from scratch on every text change.
 */
package com.telsaria.ampsbb.sql.structure.actions

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.db.connection.DataSourceCellRender
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.PmResourceBundle
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.CollectionListModel
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.SearchTextField
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.ListSelectionModel
import javax.swing.event.DocumentEvent

class DBeaverConnectionsDialog(
    project: Project,
    private val dataStores: List<CustomDataStore>,
) : HDialogWrapper(project) {

    /**
     * model starts with every store, and list renders whatever model holds, so replacing the
     * model's contents changes which rows are visible.
     */
    private val model = CollectionListModel(dataStores)
    private val list = JBList(model)

    init {
        title = SQLBundle.message("dbeaver.datasources.dialog.title")
        // DialogWrapper's init() builds the center panel, so it must run after title is set and
        // after the model and list properties above exist.
        init()
    }

    override fun createCenterPanel(): JComponent {

        list.addListSelectionListener {
            val selectedIndices = list.selectedIndices
            // OK is enabled only while at least one row is selected.
            myOKAction.isEnabled = selectedIndices.isNotEmpty()
        }

        list.selectionMode = ListSelectionModel.SINGLE_SELECTION
        list.cellRenderer = DataSourceCellRender()
        // Preselects the first row. If dataStores is empty, index 0 is out of range and JList
        // selects nothing.
        list.selectedIndex = 0

        val searchField = SearchTextField()
        searchField.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                filterTextChanged(searchField.text)
            }
        })

        val scrollPane = JBScrollPane(list)
        scrollPane.minimumSize = Dimension(500, 100)
        return panel {
            row {
                cell(searchField).resizableColumn().align(AlignX.FILL)
            }
            row {
                cell(scrollPane).resizableColumn().align(Align.FILL)
            }.resizableRow()
        }
    }

    fun getSelectedDataStore(): CustomDataStore? {
        return list.selectedValuesList.firstOrNull()
    }

    private fun filterTextChanged(newText: String) {
        // Matching is a case-insensitive substring search. For example, typing " MySQL " trims and
        // lowercases to "mysql", which matches any store whose url, type id or name contains that
        // text.
        val filterText = newText.trim().lowercase()
        if (filterText.isEmpty()) {
            model.replaceAll(dataStores)
            return
        }

        val filtered = dataStores.filter {
            (it.dbProperties.url != null && it.dbProperties.url!!.lowercase().contains(filterText))
                    || (it.dbProperties.type.id.lowercase().contains(filterText))
                    || (it.name.lowercase().contains(filterText))
        }
        model.replaceAll(filtered)
    }


    companion object {
        fun createDataStore(project: Project, dataStores: List<CustomDataStore>): DataStore? {
            val detectDataSourceDialog = DBeaverConnectionsDialog(project, dataStores)
            // Each of these ends in null: an exit other than OK, no selected row, or a null result
            // from createDataStore.
            if (detectDataSourceDialog.showAndGetExitCode() == DialogWrapper.OK_EXIT_CODE) {
                val selectedDataStore = detectDataSourceDialog.getSelectedDataStore()
                if (selectedDataStore == null) return null

                val store = DataStoreManagerExtension
                    .getInstance()
                    .createDataStore(
                        project,
                        selectedDataStore
                    )

                if (store != null) {
                    HNotificationManager.getInstance(project)
                        .showNotification(
                            PmResourceBundle.message("db.connection.0.has.been.created", store.name),
                            NotificationType.INFORMATION
                        )

                    return store
                }
            }
            return null
        }
    }
}
