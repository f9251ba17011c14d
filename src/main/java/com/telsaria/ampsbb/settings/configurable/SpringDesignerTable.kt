/*
 * Settings table of designer options that extends the base designer table with two fixed Spring
 * rows, beans and properties, plus one row for each designer extension registered at the extension
 * point. createListDesigners builds the rows from a ViewModeState, isModified compares the rows
 * with it, and saveState writes the rows back. The fixed rows live in dedicated state fields,
 * while extension rows live in the designers map under their key. Rows are found by display name
 * but stored by key.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.settings.DesignerStateModel
import com.telsaria.ampjpb.ui.settings.DesignerTable
import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginAware
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.util.xmlb.annotations.Attribute
import org.jetbrains.annotations.Nls
import javax.swing.ListSelectionModel
import kotlin.jvm.JvmField

open class SpringDesignerTable : DesignerTable() {
    companion object {
        /**
         * Localized row titles, which also serve as the lookup keys for the two fixed rows.
         */
        val SPRING_BEANS_ITEM: String = SettingsResourceBundle.message("designers.beans")
        val SPRING_PROPERTIES_ITEM: String = SettingsResourceBundle.message("designers.properties")
    }

    init {
        setModelAndUpdateColumns(createTableModel())
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    }

    /**
     * Each extension's row is written under its key, and super.saveState runs only after the
     * Spring-specific fields are set.
     */
    override fun saveState(state: ViewModeStateComponent.ViewModeState) {
        val designers = getDesigners()
        state.beanDesigner = designers[SPRING_BEANS_ITEM]?.toDesignerState()
        state.propertyDesigner = designers[SPRING_PROPERTIES_ITEM]?.toDesignerState()
        DesignerEP.EP_NAME.extensionList.forEach {
            // A missing entry removes the extension key rather than leaving the old value.
            val designerState = designers[it.getDisplayName()]?.toDesignerState()
            if (designerState != null) state.designers[it.key] = designerState else state.designers.remove(it.key)
        }
        super.saveState(state)
    }

    /**
     * Rows come in this order: base rows, beans, properties, then extensions in registration
     * order; a missing stored state yields a default DesignerState.
     */
    override fun createListDesigners(state: ViewModeStateComponent.ViewModeState): MutableList<DesignerStateModel> {
        val list = super.createListDesigners(state)
        listOf(
                DesignerStateModel(SPRING_BEANS_ITEM, state.beanDesigner ?: ViewModeStateComponent.DesignerState()),
                DesignerStateModel(SPRING_PROPERTIES_ITEM, state.propertyDesigner ?: ViewModeStateComponent.DesignerState())
        )
                .let { list.addAll(it) }

        DesignerEP.EP_NAME.extensionList.map {
            DesignerStateModel(it.getDisplayName(), state.designers[it.key] ?: ViewModeStateComponent.DesignerState())
        }
                .let { list.addAll(it) }

        return list
    }

    override fun isModified(state: ViewModeStateComponent.ViewModeState): Boolean {
        val designers = getDesigners()
        if (super.isModified(state) ||
                !equalsDesigner(state.beanDesigner, designers[SPRING_BEANS_ITEM] as ViewModeStateComponent.DesignerState?) ||
                !equalsDesigner(state.propertyDesigner, designers[SPRING_PROPERTIES_ITEM] as ViewModeStateComponent.DesignerState?)
        ) return true

        // Any extension whose state stored under its key differs from its row, found by display
        // name, marks the table as modified.
        if (!DesignerEP.EP_NAME.extensionList.all {
                    equalsDesigner(state.designers[it.key], designers[it.getDisplayName()] as ViewModeStateComponent.DesignerState?)
                }
        ) return true

        return false
    }

    /**
     * Extension point bean read from plugin XML: key is required and names the entry in the
     * state's designers map, while the other attributes only feed the display name.
     */
    class DesignerEP : PluginAware {
        companion object {
            val EP_NAME: ExtensionPointName<DesignerEP> = ExtensionPointName<DesignerEP>("com.telsaria.ampsbb.designer")
        }

        @RequiredElement
        @Attribute("key")
        var key: String = ""
        @Attribute("displayName")
        @JvmField
        @Nls(capitalization = Nls.Capitalization.Title)
        var displayName: String? = null
        @Attribute("messageBundle")
        @JvmField
        var messageBundle: String? = null
        @Attribute("messageKey")
        @JvmField
        var messageKey: String? = null

        /**
         * Set by the platform through PluginAware; it supplies the fallback bundle name and the
         * classloader used for localization.
         */
        private var pluginDescriptor: PluginDescriptor? = null

        override fun setPluginDescriptor(pluginDescriptor: PluginDescriptor) {
            this.pluginDescriptor = pluginDescriptor
        }

        /**
         * An explicit displayName wins, then the localized message, then the key; for example,
         * with only key set, the row title equals the key.
         */
        fun getDisplayName(): String {
            return displayName ?: getLocalizedName() ?: key
        }

        private fun getLocalizedName(): String? {
            // Returns null when no bundle name or classloader is available, or when messageKey is
            // unset or not found in the bundle.
            val bundleName = messageBundle ?: pluginDescriptor?.resourceBundleBaseName ?: return null
            val classloader = pluginDescriptor?.classLoader ?: return null
            return messageKey?.let { AbstractBundle.messageOrNull(DynamicBundle.getResourceBundle(classloader, bundleName), it) }
        }
    }
}
