/*
 * App-level service that converts registered category and service extensions into ServiceCategory
 * and ThirdPartyService values and keeps them in step as plugins load and unload. Categories are
 * built first because each service looks up its category by id during conversion. The listeners
 * registered in init add entries or remove them by id. The getters return the live mutable lists,
 * so callers see later changes.
 */
package com.telsaria.ampdepl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor

@Service(Service.Level.APP)
class ThirdPartyServicesManager {

    /**
     * Must stay above services: initializers run in order, and toService searches this list.
     */
    private val categories = ServiceCategoryEP.EP_NAME.extensionList.map { it.toCategory() }.toMutableList()

    private val services = ThirdPartyServiceEP.EP_NAME.extensionList.map { it.toService() }.toMutableList()

    init {
        ServiceCategoryEP.EP_NAME.addExtensionPointListener(object : ExtensionPointListener<ServiceCategoryEP> {

            override fun extensionAdded(extension: ServiceCategoryEP, pluginDescriptor: PluginDescriptor) {
                categories.add(extension.toCategory())
            }

            override fun extensionRemoved(extension: ServiceCategoryEP, pluginDescriptor: PluginDescriptor) {
                // Services built earlier keep their own copy of the removed category.
                categories.removeIf { it.id == extension.id }
            }
        })
        ThirdPartyServiceEP.EP_NAME.addExtensionPointListener(object : ExtensionPointListener<ThirdPartyServiceEP> {

            override fun extensionAdded(extension: ThirdPartyServiceEP, pluginDescriptor: PluginDescriptor) {
                services.add(extension.toService())
            }

            override fun extensionRemoved(extension: ThirdPartyServiceEP, pluginDescriptor: PluginDescriptor) {
                services.removeIf { it.id == extension.id }
            }
        })
    }

    fun getCategoriesList(): List<ServiceCategory> = categories

    fun getCategoriesTitles() = categories.map { it.title }

    fun getServicesList(): List<ThirdPartyService> = services

    /**
     * Throws NoSuchElementException when no service has this id.
     */
    fun getService(id: String) = services.first { it.id == id }

    private fun ServiceCategoryEP.toCategory() = ServiceCategory(id, getDisplayName())

    private fun ThirdPartyServiceEP.toService() =
        ThirdPartyService(
            id,
            getDisplayName(),
            getIcon(),
            categories.first { it.id == category }
        )

    companion object {
        fun getInstance(): ThirdPartyServicesManager = ApplicationManager.getApplication().service()
    }
}
