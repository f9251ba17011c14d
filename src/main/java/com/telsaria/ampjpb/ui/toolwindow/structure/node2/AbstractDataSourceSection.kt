/*
 * Shows one data store as a leaf node in the structure tree, taking its icon from the store's
 * database properties when one is found. update draws the label: relational stores get their name,
 * location and, for the preferred source, bold text and a tooltip, while other stores show only
 * their name. Double-clicking a custom store runs the edit action named by DATA_STORE_ACTION_ID
 * instead of expanding the node.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.action.HActionUtil
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes

abstract class AbstractDataSourceSection(
    myProject: Project,
    val dataStore: DataStore
) : HSection<Any>(myProject, dataStore.toString()) {

    init {
        (dataStore as AbstractRdbmsStore).dbProperties.let {
            // When no icon is found for these properties, the template presentation's icon is left
            // unchanged.
            val icon = JpbUiUtil.getDbPropertiesIcon(it)
            if (icon != null) {
                templatePresentation.icon = icon
            }
        }
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // The node never has children, so it always shows as a leaf.
        return listOf()
    }

    override fun update(presentation: PresentationData) {
        if (dataStore is AbstractRdbmsStore) {
            // The preferred data source (its id matches JpbDataSourceConfig) is drawn bold with a
            // default-connection tooltip; other stores get no tooltip.
            val isPreferredDataStore = isPreferredDataSource(dataStore)
            val textAttributes =
                if (isPreferredDataStore) SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
                else SimpleTextAttributes.REGULAR_ATTRIBUTES
            // The name is added as a text fragment, so its attributes can change without touching
            // presentableText.
            presentation.addText(dataStore.name, textAttributes)
            presentation.tooltip =
                if (isPreferredDataStore) SettingsResourceBundle.message("default.connection") else null
            presentation.locationString = dataStore.locationString
        } else {
            presentation.presentableText = dataStore.name
        }
    }

    private fun isPreferredDataSource(store: AbstractRdbmsStore): Boolean {
        // The preferred store is picked only by id equality with the project's data source config,
        // so at most stores sharing that id are drawn bold.
        return JpbDataSourceConfig.getInstance(project).preferredDataSourceId == store.id
    }

    override fun navigate(requestFocus: Boolean) {
        // Only custom stores open the edit action; navigating any other store does nothing, even
        // though canNavigate is always true.
        if (dataStore !is CustomDataStore) return

        // The edit action is looked up by id, with this node's simple class name passed as the
        // place.
        HActionUtil.tryToExecuteAction(
            DATA_STORE_ACTION_ID,
            javaClass.simpleName,
            true
        )
    }

    override fun canNavigate(): Boolean = true

    /**
     * Navigation happens only on double-click, and a double-click does not expand the node.
     */
    override val isNavigateOnlyByDoubleClick: Boolean = true

    override fun expandOnDoubleClick(): Boolean {
        return false
    }

    /**
     * Validity follows the underlying store.
     */
    override fun isValid(): Boolean {
        return (dataStore as AbstractRdbmsStore).isValid()
    }

    companion object {
        /**
         * Action ID run by navigate for custom stores.
         */
        const val DATA_STORE_ACTION_ID = "com.telsaria.ampsbb.editCustomDataSource"
    }
}
