/*
 * Bean filled from a plugin's service extension, naming a service and the id of its category. The
 * display name falls back from displayName to a messageKey lookup in bundleName or the plugin's
 * resource bundle, then to id. That lookup and getIcon use the plugin's class loader, so
 * setPluginDescriptor must run first.
 */
package com.telsaria.ampdepl

import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginAware
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.openapi.util.IconLoader
import com.intellij.util.xmlb.annotations.Attribute

import javax.swing.Icon

class ThirdPartyServiceEP : PluginAware {

    @RequiredElement
    @Attribute("id")
    @JvmField
    var id: String = ""

    /**
     * Must equal the id of a loaded ServiceCategoryEP, or the manager's conversion of this entry
     * throws.
     */
    @RequiredElement
    @Attribute("category")
    @JvmField
    var category: String = ""

    @Attribute("displayName")
    @JvmField
    var displayName: String? = null

    @Attribute("bundleName")
    @JvmField
    var bundleName: String? = null

    @Attribute("messageKey")
    @JvmField
    var messageKey: String? = null

    @Attribute("icon")
    @JvmField
    var iconPath: String? = null

    private lateinit var pluginDescriptor: PluginDescriptor

    override fun setPluginDescriptor(pluginDescriptor: PluginDescriptor) {
        this.pluginDescriptor = pluginDescriptor
    }

    fun getDisplayName(): String {
        return displayName ?: getLocalizedName() ?: this.id
    }

    private fun getLocalizedName(): String? {
        val baseName = this.bundleName ?: this.pluginDescriptor.resourceBundleBaseName ?: return null
        val bundle = DynamicBundle.getResourceBundle(this.pluginDescriptor.classLoader, baseName)
        return messageKey?.let { AbstractBundle.message(bundle, it) }
    }

    /**
     * Null when no icon attribute is set, and findIcon may itself return null for a path it cannot
     * load.
     */
    fun getIcon(): Icon? =
        this.iconPath?.let {
            IconLoader.findIcon(it, this.pluginDescriptor.classLoader)
        }

    companion object {
        val EP_NAME = ExtensionPointName<ThirdPartyServiceEP>("com.telsaria.ampdepl.service")
    }
}
