/*
 * Keeps a map from id to support, built from every extension of the given extension point. A
 * listener updates the map as extensions are added or removed. Subclasses supply the id of an
 * extension and the support built from it.
 */
package com.telsaria.ampintellij.terraform.resources

import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginDescriptor

abstract class TerraformResourceSupportProviderBase<T>(epName: ExtensionPointName<T>) : TerraformResourceSupportProvider {

    private val myResourceSupports: MutableMap<String, TerraformResourceSupport>

    init {
        // Loading keys each entry by the support's id, while the listener keys by getId, so both
        // must give the same id. With duplicate ids, associateBy keeps the last one.
        myResourceSupports = epName.extensionList.map(::createResourceSupport)
            .associateBy { it.id }.toMutableMap()
        // Both abstract methods run here during superclass construction, so subclass
        // implementations must not rely on the subclass's own initialised properties.
        epName.addExtensionPointListener(object : ExtensionPointListener<T> {
            override fun extensionAdded(extension: T, pluginDescriptor: PluginDescriptor) {
                myResourceSupports[getId(extension)] = createResourceSupport(extension)
            }

            override fun extensionRemoved(extension: T, pluginDescriptor: PluginDescriptor) {
                myResourceSupports.remove(getId(extension))
            }
        })
    }

    abstract fun getId(extension: T): String

    abstract fun createResourceSupport(extension: T): TerraformResourceSupport

    override val resourceSupports: List<TerraformResourceSupport>
        get() = myResourceSupports.values.toList()

    override fun findResourceSupport(id: String): TerraformResourceSupport? {
        return myResourceSupports[id]
    }
}
