/*
 * Describes one Terraform provider declared through the plugin extension point, filled from XML
 * attributes, and lazily creates its TerraformProvider implementation through
 * BaseKeyedLazyInstance. The id, group and source attributes are required, and the rest supply
 * display text, an icon and an optional implementation class. Localized text and icons are loaded
 * through the declaring plugin's descriptor and class loader.
 */
package com.telsaria.ampintellij.terraform.providers

import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.openapi.util.IconLoader
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute
import javax.swing.Icon
import kotlin.jvm.JvmField

class TerraformProviderEPBean : BaseKeyedLazyInstance<TerraformProvider>() {

    companion object {
        /**
         * Extension point id that TerraformProviderService reads to build its id and source
         * lookups.
         */
        val EP_NAME = ExtensionPointName<TerraformProviderEPBean>("com.telsaria.ampintellij.terraform.provider")
    }

    @RequiredElement
    @Attribute("id")
    @JvmField
    var id: String = ""

    @Attribute("name")
    @JvmField
    var name: String? = null

    @RequiredElement
    @Attribute("group")
    @JvmField
    var defaultGroup: String = ""

    @Attribute("groupInStructure")
    @JvmField
    var groupInStructure: Boolean = true

    @RequiredElement
    @Attribute("source")
    @JvmField
    var source: String = ""

    @Attribute("version")
    @JvmField
    var versionConstraint: String? = null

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

    @Attribute("implementation")
    @JvmField
    var implementationClass: String? = null

    // Falls back to the default provider implementation when none is declared
    override fun getImplementationClassName(): String {
        return implementationClass ?: TerraformProvider.Default::class.java.name
    }

    /**
     * Resolution order is the explicit displayName, then the bundle message, then the id, so a
     * provider with none of these shows as its id.
     */
    fun getDisplayName(): String {
        return displayName ?:
                getLocalizedName() ?:
                id
    }

    private fun getLocalizedName(): String? {
        // The plugin's own resource bundle is used when no bundleName is given; with neither, the
        // method returns null and the caller falls back.
        val baseName = bundleName ?: pluginDescriptor.resourceBundleBaseName ?: return null
        val bundle = DynamicBundle.getResourceBundle(pluginDescriptor.classLoader, baseName)
        // Without a messageKey this yields null even when a bundle was found.
        return messageKey?.let { AbstractBundle.message(bundle, it) }
    }

    fun getIcon(): Icon? {
        // No icon attribute means no icon, and the icon is not looked up.
        val path = iconPath ?: return null
        return IconLoader.findIcon(path, pluginDescriptor.classLoader)
    }
}
