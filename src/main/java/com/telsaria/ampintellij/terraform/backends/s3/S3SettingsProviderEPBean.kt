/*
 * Registers S3 settings providers as lazily created extensions keyed by id. They are looked up
 * either by stored id or by asking each provider whether it matches an endpoint.
 */
package com.telsaria.ampintellij.terraform.backends.s3

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute
import kotlin.jvm.JvmField

class S3SettingsProviderEPBean : BaseKeyedLazyInstance<S3SettingsProvider>() {
    companion object {
        val EP_NAME: ExtensionPointName<S3SettingsProviderEPBean> = ExtensionPointName("com.telsaria.ampintellij.terraform.s3.provider")

        fun findById(id: String): S3SettingsProviderEPBean? {
            // Returns null when no registered bean has this id.
            return EP_NAME.findFirstSafe { i -> i.id == id }
        }

        fun findMatching(endpoint: String?): S3SettingsProviderEPBean {
            // Instantiates providers in registration order until one matches. It throws
            // NoSuchElementException when none accepts the endpoint, null included.
            return EP_NAME.extensionList.first { i -> i.instance.matches(endpoint) }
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

    @RequiredElement
    @Attribute("implementation")
    @JvmField
    var implementationClass: String? = null
    /**
     * Gives BaseKeyedLazyInstance the class named in the implementation attribute.
     */
    override fun getImplementationClassName(): String? {
        return implementationClass
    }

}
