/*
 * Bean that the platform fills from a plugin's serviceCategory extension, mapping XML attributes
 * onto the public fields. After setPluginDescriptor hands in the owning plugin, getDisplayName
 * resolves a name by trying displayName, then a bundle message, then the id.
 */
package com.telsaria.ampdepl

import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginAware
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.util.xmlb.annotations.Attribute

class ServiceCategoryEP : PluginAware {

    @RequiredElement
    @Attribute("id")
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

    /**
     * Set by the platform; reading it before that, as getLocalizedName does when displayName is
     * null, throws.
     */
    private lateinit var pluginDescriptor: PluginDescriptor

    override fun setPluginDescriptor(pluginDescriptor: PluginDescriptor) {
        this.pluginDescriptor = pluginDescriptor
    }

    fun getDisplayName(): String {
        return displayName ?: getLocalizedName() ?: this.id
    }

    private fun getLocalizedName(): String? {
        // With neither bundleName nor a plugin resource bundle, returns null so the id is used; a
        // null messageKey does the same.
        val baseName = this.bundleName ?: this.pluginDescriptor.resourceBundleBaseName ?: return null
        val bundle = DynamicBundle.getResourceBundle(this.pluginDescriptor.classLoader, baseName)
        return messageKey?.let { AbstractBundle.message(bundle, it) }
    }

    companion object {
        val EP_NAME = ExtensionPointName<ServiceCategoryEP>("com.telsaria.ampdepl.serviceCategory")
    }
}
