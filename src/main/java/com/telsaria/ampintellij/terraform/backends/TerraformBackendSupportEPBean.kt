/*
 * Describes one Terraform backend support entry registered in plugin XML, with an id, a display
 * name, an optional icon path and an implementation class that is created lazily as a
 * TerraformBackendSupport. Callers find an entry by its backend type through the companion's
 * lookup. They then read its name or icon, or take the lazily created instance.
 */
package com.telsaria.ampintellij.terraform.backends

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.openapi.util.IconLoader
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute
import kotlin.jvm.JvmField
import javax.swing.Icon

class TerraformBackendSupportEPBean : BaseKeyedLazyInstance<TerraformBackendSupport>() {
    companion object {
        val EP_NAME: ExtensionPointName<TerraformBackendSupportEPBean> =
            ExtensionPointName<TerraformBackendSupportEPBean>("com.telsaria.ampintellij.terraform.backend")

        /**
         * Scans every registered entry on each call and returns the first whose id equals the
         * type, or null when none does.
         */
        fun find(type: String): TerraformBackendSupportEPBean? {
            return EP_NAME.extensionList.find { t -> t.id == type }
        }
    }

    @RequiredElement
    @Attribute("id")
    @JvmField
    var id: String = ""

    @RequiredElement
    @Attribute("name")
    @JvmField
    var name: String = ""

    @Attribute("icon")
    @JvmField
    var iconPath: String? = null

    @RequiredElement
    @Attribute("implementation")
    @JvmField
    var implementationClass: String? = null
    /**
     * Supplies the implementation attribute to BaseKeyedLazyInstance, which instantiates that
     * class on first use of the instance.
     */
    override fun getImplementationClassName(): String? {
        return implementationClass
    }


    val icon: Icon?
        get() {
            // Reloaded on every access; entries without an icon attribute yield null, and the path
            // is resolved with the declaring plugin's class loader.
            if (iconPath == null) return null
            val classLoader = pluginDescriptor.classLoader
            return IconLoader.findIcon(iconPath!!, classLoader)
        }
}
