/*
 * Describes a resource group contributed through an extension point. It resolves display name and
 * icon the same way as TerraformResourceEPBean. The platform injects the declaring plugin
 * descriptor through PluginAware, and both getDisplayName and getIcon depend on it.
 */
package com.telsaria.ampintellij.terraform.resources

import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginAware
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.openapi.util.IconLoader
import com.intellij.util.xmlb.annotations.Attribute
import javax.swing.Icon
import kotlin.jvm.JvmField

class TerraformResourceGroup : PluginAware {

    @Attribute("id")
    @RequiredElement
    @JvmField
    var id: String = ""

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

    /**
     * Reading this before setPluginDescriptor has run throws UninitializedPropertyAccessException,
     * so neither the display name nor the icon can be resolved earlier.
     */
    private lateinit var pluginDescriptor: PluginDescriptor

    override fun setPluginDescriptor(pluginDescriptor: PluginDescriptor) {
        this.pluginDescriptor = pluginDescriptor
    }



    /**
     * Uses the same fallback as resource beans: localized text first, then displayName, then id.
     */
    fun getDisplayName(): String = getLocalizedName() ?: displayName ?: id

    private fun getLocalizedName(): String? {
        // The group's own bundleName overrides the plugin's default bundle. When both are null,
        // the localized name is null and getDisplayName falls back.
        val bundleName = bundleName ?: pluginDescriptor.resourceBundleBaseName ?: return null
        val bundle = DynamicBundle.getResourceBundle(pluginDescriptor.classLoader, bundleName)
        return messageKey?.let { AbstractBundle.message(bundle, it) }
    }

    fun getIcon(): Icon? {
        // A null path returns no icon without touching the descriptor.
        val iconPath = iconPath ?: return null
        val classLoader = pluginDescriptor.classLoader
        return IconLoader.findIcon(iconPath, classLoader)
    }

    companion object {

        val EP_NAME: ExtensionPointName<TerraformResourceGroup> =
            ExtensionPointName("com.telsaria.ampintellij.terraform.group")

        /**
         * Reads the extension point on each call instead of caching the list.
         */
        fun getGroups(): List<TerraformResourceGroup> = EP_NAME.extensionList
    }
}
