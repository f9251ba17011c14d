/*
 * Lets the user pick one of several detected custom data stores and turns that choice into a saved
 * DB connection. The companion createDataStore shows the dialog modally. Only after OK does it
 * read the selection. It then hands the chosen store to DataStoreManagerExtension and shows an
 * information notification when a store comes back.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.db.connection.DataSourceCellRender
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.PmResourceBundle
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import java.awt.Dimension
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.ListSelectionModel

class DetectDataSourceDialog(
    project: Project,
    dataStores: List<CustomDataStore>
) : HDialogWrapper(project) {
    private val model = CollectionListModel(dataStores)
    private val list = JBList(model)

    /**
     * Relabels the OK button and sets the title before super.init(), which builds the dialog
     * content and so calls createCenterPanel.
     */
    init {
        myOKAction.putValue(Action.NAME, PmResourceBundle.message("create.db.connection"))
        title = PmResourceBundle.message("detected.data.sources")
        super.init()
    }

    override fun createCenterPanel(): JComponent {
        // OK stays enabled only while some row is selected, so the user cannot confirm an empty
        // choice after clearing the selection.
        list.addListSelectionListener { myOKAction.isEnabled = list.selectedIndices.isEmpty().not() }
        list.selectionMode = ListSelectionModel.SINGLE_SELECTION
        list.cellRenderer = DataSourceCellRender()
        list.preferredSize = Dimension(500, 100)
        // Preselects the first row, which also fires the listener above and enables OK. With an
        // empty list JList ignores the index and nothing is selected.
        list.selectedIndex = 0
        return list
    }

    fun getSelectedDataStore(): CustomDataStore? {
        // With single selection this is the one chosen store, or null if nothing is selected.
        return list.selectedValuesList.firstOrNull()
    }

    companion object {
        /**
         * Returns null if the dialog is cancelled, if nothing is selected, or if the extension
         * creates no store.
         */
        fun createDataStore(project: Project, dataStores: List<CustomDataStore>): DataStore? {
            val dialog = DetectDataSourceDialog(project, dataStores)
            if (dialog.showAndGetExitCode() != DialogWrapper.OK_EXIT_CODE) return null
            val selectedDataStore = dialog.getSelectedDataStore() ?: return null
            return DataStoreManagerExtension.getInstance().createDataStore(project, selectedDataStore)?.also {
                HNotificationManager.getInstance(project).showNotification(
                    PmResourceBundle.message("db.connection.0.has.been.created", it.name),
                    NotificationType.INFORMATION
                )
            }
        }
    }
}
