/*
 * Plugs a Vault backend into the cloud config server framework: it supplies display metadata, a
 * model read from properties, an inspector, a configurer and a settings panel. Reading goes
 * through the project-level VaultCloudConfigReader service, which keys off the two constants
 * below. The configurer and the panel both receive this provider together with the shared
 * CloudConfigContext. The panel falls back to createDefaultModel when no stored model exists.
 */
package com.telsaria.ampsbb.cloud.server.providers.vault

import com.telsaria.ampsbb.cloud.CloudCandidateDependencies
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.SpringCloudHelpConstants
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurer
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigPresentation
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerConfigurer
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.intellij.openapi.components.service

class VaultCloudConfigProvider : CloudConfigProvider<VaultCloudConfigModel> {

	/**
	 * PROFILE_NAME is looked up in the server's enabled configurations by the reader, and
	 * VAULT_PREFIX is the root of every Vault property key the reader and the inspector match
	 * against.
	 */
	companion object {
		const val PROFILE_NAME = "vault"
		const val VAULT_PREFIX = "spring.cloud.config.server.vault"
	}

	override val presentation: CloudConfigPresentation =
		CloudConfigPresentation.Default(
			SpringCloudBundle.message("cloud.config.server.vault.name"),
			PROFILE_NAME, VAULT_PREFIX,
			CloudIcons.Providers.vault,
			SpringCloudBundle.message("cloud.config.server.vault.description"),
			SpringCloudHelpConstants.Server.vault
		)

	/**
	 * Reading is delegated to the project-level reader service. It returns null when there is no
	 * property source or no property under VAULT_PREFIX.
	 */
	override val modelClass: Class<VaultCloudConfigModel> = VaultCloudConfigModel::class.java

	override fun readModel(context: CloudConfigContext): VaultCloudConfigModel? {
		val project = context.module.project
		return project.service<VaultCloudConfigReader>().readModel(context)
	}

	override fun createDefaultModel(context: CloudConfigContext): VaultCloudConfigModel {
		return VaultCloudConfigModel()
	}

	override fun buildInspectorModel(
		selectedPropertyKey: String?,
		context: CloudConfigContext
	): SpringInspectorModel? {
		// A null key means no property is selected, so the inspector is still built. For example,
		// "spring.cloud.config.server.vault.host" builds it, while
		// "spring.cloud.config.server.git.uri" returns null.
		if (selectedPropertyKey == null || selectedPropertyKey.startsWith(VAULT_PREFIX)) {
			return VaultCloudConfigInspectorModel(this, context)
		}
		return null
	}

	override fun configurer(
		context: CloudConfigContext,
		model: CloudConfigServerModel.ConfigModel,
		parent: CloudConfigServerConfigurer?
	): CloudConfigConfigurer<VaultCloudConfigModel> {
		// The casts throw ClassCastException if the caller passes a model of another provider or a
		// parent that is not a SpringModuleConfigurer.
		return VaultCloudConfigConfigurer(this, context, model as VaultCloudConfigModel, parent as SpringModuleConfigurer?)
	}

	override fun configurationConfigurable(
		context: CloudConfigContext,
		initialModel: VaultCloudConfigModel?
	): CloudConfigConfigurable<VaultCloudConfigModel> {
		val provider = this
		// With no stored model the panel starts from the defaults of a fresh
		// VaultCloudConfigModel.
		val model = initialModel ?: createDefaultModel(context)
		return VaultCloudConfigPanel(context, provider, model)
	}

	override fun dependencies(context: CloudConfigContext): List<CandidateDependency> {
		// The same single dependency is returned whatever the context holds.
		return listOf(CloudCandidateDependencies.vault)
	}
}
