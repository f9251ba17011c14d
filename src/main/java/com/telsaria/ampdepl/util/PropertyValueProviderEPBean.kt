/*
 * Registers property value providers as an extension point keyed by id and looks them up by a
 * value's provider string.
 */
package com.telsaria.ampdepl.util

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute
import kotlin.jvm.JvmField

class PropertyValueProviderEPBean : BaseKeyedLazyInstance<PropertyValueProvider>() {
    companion object {
        val EP_NAME : ExtensionPointName<PropertyValueProviderEPBean> = ExtensionPointName.create("com.telsaria.ampdepl.propertyValueProvider")

        fun findById(id: String): PropertyValueProviderEPBean? {
            // Returns the first registered extension with this id, or null when none matches.
            return EP_NAME.findFirstSafe { it.id == id }
        }

        fun getValue(value: PropertyValue) : String? {
            // The provider instance is created lazily from implementationClass; the result is null
            // when no provider has the id or the provider returns null.
            return findById(value.provider)?.instance?.getValue(value)
        }
    }

    @RequiredElement
    @Attribute("id")
    @JvmField
    var id: String = ""
    @RequiredElement
    @Attribute("implementation")
    @JvmField
    var implementationClass: String? = null

    /**
     * BaseKeyedLazyInstance uses this class name to create the instance.
     */
    override fun getImplementationClassName(): String? = implementationClass
}
