/*
 * Pairs a combo box of data stores with an add button that creates a new store and then reloads
 * the list with that store selected. When only one creator is available, the button's action uses
 * it directly; with several, it opens a chooser popup under the button. initItems fills the combo
 * box, and the id lookup and selection methods scan only the items it last loaded.
 */
package com.telsaria.ampjpb.db.connection

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.LayeredIcon
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.ListSelectionModel

class DataSourceField(val project: Project) : ComponentWithBrowseButton<ComboBox<DataStore>>(ComboBox(), null) {
    // Identifiers (class name + hash code) of the action listeners registered via addAction
    val actionIds: MutableSet<String> = LinkedHashSet()

    /**
     * Computed once, when the field is built; the button icon and the add action both depend on
     * how many creators this list holds.
     */
    val dataStoreCreators = DataStoreCreator.getAllCreators(project)

    /**
     * Runs after dataStoreCreators is initialized, which the icon getter and the action need;
     * field and icon are plain getters, so reading them here is fine.
     */
    init {
        addAction(AddDataStoreAction())
        val icon = icon
        setButtonIcon(icon)
        button.toolTipText = LiquibaseResourceBundle.message("add.db.connection")
        field.renderer = DataSourceCellRender()
    }

    val field: ComboBox<DataStore>
        get() = childComponent

    private val icon: Icon
        get() {
            val icon: Icon = when {
                // The combined add and dropdown icon shows that a click opens a chooser rather
                // than creating at once.
                dataStoreCreators.size > 1 -> LayeredIcon.create(AllIcons.General.Add, AllIcons.General.Dropdown)
                else -> AllIcons.General.Add
            }

            return icon
        }

    fun addAction(actionListener: ActionListener) {
        super.addActionListener(actionListener)
        // The recorded id is the listener's class name followed by its hash code, so adding the
        // same listener twice leaves one entry in the set.
        actionIds.add(actionListener.javaClass.name + actionListener.hashCode())
    }

    /**
     * By default this loads the project's custom data stores, sorted by name.
     */
    fun initItems(toSelectDataSource: DataStore? = null, selectFirstItem: Boolean = true, dataStores: List<DataStore> =
        DataSourceLoader.getInstance(project).customDataStores.sortedBy { it.name }) {
        // Clearing first stops each reload from adding the stores again.
        field.removeAllItems()
        val model = field.model
        // Items are added only when the model is a DefaultComboBoxModel; any other model stays
        // empty after clearing.
        if (model is DefaultComboBoxModel<*>) {
            (model as DefaultComboBoxModel<DataStore>).addAll(dataStores)
        }
        // An explicit store takes priority over selectFirstItem; with an empty list and no
        // explicit store, nothing is selected.
        if (toSelectDataSource != null) {
            field.selectedItem = toSelectDataSource
        } else if (selectFirstItem && dataStores.isNotEmpty()) {
            field.selectedIndex = 0
        }
    }

    val isEmpty: Boolean
        get() = this.field.model.size == 0

    fun selectByDataSourceId(id: String?): Boolean {
        // Returns false and leaves the selection unchanged when the id is null or matches no
        // relational store.
        val dataSource = findDataSourceById(id) ?: return false
        field.selectedItem = dataSource
        return true
    }

    fun findDataSourceById(id: String?): AbstractRdbmsStore? {
        if (id == null) {
            return null
        }
        for (i in 0 until field.itemCount) {
            val ds = field.getItemAt(i)
            // Only relational stores carry an id to compare; other entries are skipped.
            if (ds is AbstractRdbmsStore && ds.id == id) {
                return ds
            }
        }
        return null
    }

    fun getSelectedDataSource(): DataStore? {
        return field.getSelectedItemTyped()
    }

    inner class AddDataStoreAction : ActionListener {
        override fun actionPerformed(e: ActionEvent) {
            if (dataStoreCreators.size == 1) {
                // A null result means nothing was created, so the list is left unchanged.
                val newDataStore = dataStoreCreators.first().createDataStore(project) ?: return
                initItems(newDataStore)
            } else {
                showDataStorePopup(e)
            }
        }

        private fun showDataStorePopup(e: ActionEvent) {
            val popup = JBPopupFactory.getInstance()
                .createPopupChooserBuilder(dataStoreCreators)
                .setRenderer(DataStoreCreator.renderer)
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setItemChosenCallback { creator: DataStoreCreator ->
                    creator.createDataStore(project)?.let {
                        // Reloading selects the newly created store.
                        initItems(it)
                    }
                }
                .createPopup()

            // The event source is the browse button, so the popup appears beneath it.
            popup.showUnderneathOf(e.source as JComponent)
        }
    }
}
