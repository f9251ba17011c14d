/*
 * Application-wide registry of provider beans, indexed both by id and by source address. Both maps
 * are filled from the extension list when the service is created, and a listener updates them as
 * plugins add or remove extensions. findForProvider maps a provider name in a configuration to its
 * required source, then looks that source up in the registry.
 */
package com.telsaria.ampintellij.terraform.providers

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.utils.findProviderRequirements
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor

@Service(Service.Level.APP)
class TerraformProviderService {
    companion object {
        /**
         * Returns the single application-level instance, which the platform creates on first
         * request.
         */
        fun getInstance(): TerraformProviderService {
            return ApplicationManager.getApplication().service<TerraformProviderService>()
        }
    }

    private val myProviders = mutableMapOf<String, TerraformProviderBean>()
    private val myProvidersBySource = mutableMapOf<String, TerraformProviderBean>()

    init {
        // associateBy keeps the last extension for a repeated key, so if two extensions share id
        // "aws", the later one in the list is stored.
        myProviders.putAll(TerraformProviderEPBean.EP_NAME.extensionList.associateBy { it.id }.mapValues { TerraformProviderBean(it.value) })
        // The same last-wins rule applies when two extensions declare the same source.
        myProvidersBySource.putAll(TerraformProviderEPBean.EP_NAME.extensionList.associateBy { it.source }.mapValues { TerraformProviderBean(it.value) })

        // Keep both lookups in sync with dynamically loaded or unloaded plugins
        TerraformProviderEPBean.EP_NAME.addExtensionPointListener(object : ExtensionPointListener<TerraformProviderEPBean> {
            override fun extensionAdded(extension: TerraformProviderEPBean, pluginDescriptor: PluginDescriptor) {
                val bean = TerraformProviderBean(extension)
                myProviders[extension.id] = bean
                myProvidersBySource[extension.source] = bean
            }

            override fun extensionRemoved(extension: TerraformProviderEPBean, pluginDescriptor: PluginDescriptor) {
                myProviders.remove(extension.id)
                myProvidersBySource.remove(extension.source)
            }
        })
    }

    fun getProviders(): List<TerraformProviderBean> {
        // Returns a copy, so later registrations do not change a list a caller already holds.
        return myProviders.values.toList()
    }

    fun findProvider(id: String): TerraformProviderBean? {
        return myProviders[id]
    }

    fun findProviderBySource(source: String): TerraformProviderBean? {
        return myProvidersBySource[source]
    }

    fun findForProvider(providerName: String, tfConfiguration: TFConfiguration): TerraformProviderBean? {
        // Yields null when the configuration has no requirement for this name, the requirement has
        // no source, or no registered provider declares that source.
        return tfConfiguration.findProviderRequirements(providerName)?.source?.let { findProviderBySource(it) }
    }

    fun findForProvider(provider: TFProvider, tfConfiguration: TFConfiguration): TerraformProviderBean? {
        return findForProvider(provider.name, tfConfiguration)
    }
}
