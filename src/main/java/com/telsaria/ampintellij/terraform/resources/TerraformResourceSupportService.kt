/*
 * Application-wide registry that gathers TerraformResourceSupport entries from every
 * TerraformResourceSupportProvider extension. It answers lookups by id, by configuration and
 * resource, by provider, type and kind, or by supported provider. The provider list is copied from
 * the extension point when the service is built. A listener then keeps that list in step as
 * extensions are added or removed. Each query walks the current list afresh.
 */
package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor

@Service(Service.Level.APP)
class TerraformResourceSupportService {

  /**
   * Flattens supports in provider order, so earlier providers win in the first-match lookups
   * below.
   */
  fun getResources(): List<TerraformResourceSupport> =
    myResourceProviders.flatMap { it.resourceSupports }

  /**
   * Asks each provider in turn and returns the first non-null hit, or null.
   */
  fun findResource(id: String): TerraformResourceSupport? =
    myResourceProviders.firstNotNullOfOrNull { it.findResourceSupport(id) }

  fun findSupport(model: TFConfiguration, resource: TFResource): TerraformResourceSupport? =
    getResources().firstOrNull { it.matches(model, resource) }

  fun findSupport(providerId: String, type: String, kind: TerraformResourceKind): List<TerraformResourceSupport> =
    getResources().filter { it.matches(providerId, type, kind) }

  fun findSupportedResources(providerId: String): List<TerraformResourceSupport> =
    getResources().filter { it.supportedProviders.contains(providerId) }

  /**
   * Declared before the init block, so the list exists before the listener that mutates it is
   * registered.
   */
  private val myResourceProviders: MutableList<TerraformResourceSupportProvider> =
    TerraformResourceSupportProvider.EP_NAME.extensionList.toMutableList()

  init {
    TerraformResourceSupportProvider.EP_NAME.addExtensionPointListener(object : ExtensionPointListener<TerraformResourceSupportProvider> {
      override fun extensionAdded(extension: TerraformResourceSupportProvider, pluginDescriptor: PluginDescriptor) {
        myResourceProviders.add(extension)
      }

      override fun extensionRemoved(extension: TerraformResourceSupportProvider, pluginDescriptor: PluginDescriptor) {
        myResourceProviders.remove(extension)
      }
    })
  }

  companion object {
    fun getInstance(): TerraformResourceSupportService = ApplicationManager.getApplication().service()
  }
}
