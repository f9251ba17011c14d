/*
 * Base for resource extension beans, whose XML attributes are bound to these fields. The inherited
 * lazy-instance support creates the TerraformResource named by the implementation class. Display
 * name and icon are resolved through the declaring plugin's descriptor.
 */
package com.telsaria.ampintellij.terraform.resources

import com.intellij.AbstractBundle
import com.intellij.DynamicBundle
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.openapi.util.IconLoader
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute
import javax.swing.Icon
import kotlin.jvm.JvmField

abstract class TerraformResourceEPBean<T : TerraformResource> : BaseKeyedLazyInstance<T>() {

    @Attribute("id")
    @RequiredElement
    @JvmField
    var id: String = ""

    @Attribute("category")
    @JvmField
    var category: TerraformResourceCategory = TerraformResourceCategory.OTHER

    @Attribute("displayName")
    @JvmField
    var displayName: String? = null

    @Attribute("comingSoon")
    @JvmField
    var comingSoon: Boolean = false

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
    var implementationClass: String = ""

    abstract fun getGroup(): String

    protected override fun getImplementationClassName(): String = implementationClass

    /**
     * Falls back in order from the localized message to the displayName attribute to id. With no
     * messageKey and no displayName, the result is the id.
     */
    fun getDisplayName(): String = getLocalizedName() ?: displayName ?: id

    private fun getLocalizedName(): String? {
        // An explicit bundleName overrides the plugin's default resource bundle. When both are
        // absent, localization is skipped.
        val bundleName = bundleName ?: pluginDescriptor.resourceBundleBaseName ?: return null
        val bundle = DynamicBundle.getResourceBundle(pluginDescriptor.classLoader, bundleName)
        // Without a messageKey no lookup is made, even if a bundle was found.
        return messageKey?.let { AbstractBundle.message(bundle, it) }
    }

    fun getIcon(): Icon? {
        // Without a path there is no icon. Otherwise the icon is looked up through the plugin's
        // own class loader.
        val iconPath = iconPath ?: return null
        val classLoader = pluginDescriptor.classLoader
        return IconLoader.findIcon(iconPath, classLoader)
    }
}
