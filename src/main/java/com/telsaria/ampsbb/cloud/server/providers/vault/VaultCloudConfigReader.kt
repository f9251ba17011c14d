/*
 * Builds a VaultCloudConfigModel from the property source of a CloudConfigContext by reading keys
 * under the Vault prefix. readModel is the entry point. It returns null when the context has no
 * property source or no key starts with the prefix. Otherwise it creates a model, fills the
 * connection and proxy fields, then fills only the credential block that matches the parsed
 * authentication method. Each reader copies a value only when its key is present, so the model's
 * own defaults remain for absent keys. The enabled flag comes from the project's
 * CloudConfigServerManager, not from the properties.
 */
package com.telsaria.ampsbb.cloud.server.providers.vault

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigServerManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class VaultCloudConfigReader(
	val project: Project
) {

	fun readModel(context: CloudConfigContext): VaultCloudConfigModel? {
		val propertySource = context.propertySource ?: return null
		// Enabled means the provider's profile name is among the configurations the manager
		// reports for this context. This lookup runs before the prefix check, so it happens even
		// when null is returned.
		val isEnabled = CloudConfigServerManager.getInstance(project)
			.getEnabledConfigurations(context)
			.contains(VaultCloudConfigProvider.PROFILE_NAME)
		// startsWith is checked against the bare prefix with no trailing dot, so any key that
		// begins with the same characters also counts as a Vault property.
		val hasVaultProps = propertySource.properties
			.any { it.key.startsWith(VaultCloudConfigProvider.VAULT_PREFIX) }
		if (!hasVaultProps) {
			return null
		}

		val model = VaultCloudConfigModel()
		model.isEnabled = isEnabled

		readVaultConfiguration(model, propertySource)
		readProxySettings(model, propertySource)

		// Matching is exact and case-sensitive against the enum constant names. A lowercase
		// "token" or an unknown value therefore yields null, and no credentials are read.
		model.authenticationMethod = propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.authentication")?.let { value ->
			VaultCloudConfigModel.AuthenticationMethod.values().firstOrNull { it.name == value }
		}

		// Only the block for the chosen method is populated; the other credential blocks keep
		// whatever defaults the model gives them.
		when (model.authenticationMethod) {
			VaultCloudConfigModel.AuthenticationMethod.TOKEN -> readTokenAuthentication(model, propertySource)
			VaultCloudConfigModel.AuthenticationMethod.APPROLE -> readAppRoleAuthentication(model, propertySource)
			VaultCloudConfigModel.AuthenticationMethod.CERT -> readSslAuthentication(model, propertySource)
			else -> { /* do nothing */ }
		}

		return model
	}

	private fun readTokenAuthentication(model: VaultCloudConfigModel, propertySource: PropertySource) {
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.token")?.let {
			model.tokenAuthentication.token = it
		}
	}

	private fun readAppRoleAuthentication(model: VaultCloudConfigModel, propertySource: PropertySource) {
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.app-role.app-role-path")?.let {
			model.appRoleAuthentication.appRolePath = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.app-role.role")?.let {
			model.appRoleAuthentication.role = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.app-role.role-id")?.let {
			model.appRoleAuthentication.roleId = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.app-role.secret-id")?.let {
			model.appRoleAuthentication.secretId = it
		}
	}

	private fun readSslAuthentication(model: VaultCloudConfigModel, propertySource: PropertySource) {
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.ssl.key-store")?.let {
			model.sslAuthentication.keyStore = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.ssl.key-store-password")?.let {
			model.sslAuthentication.keyStorePassword = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.ssl.trust-store")?.let {
			model.sslAuthentication.trustStore = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.ssl.trust-store-password")?.let {
			model.sslAuthentication.trustStorePassword = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.ssl.cert-auth-path")?.let {
			model.sslAuthentication.certAuthPath = it
		}
	}

	private fun readVaultConfiguration(model: VaultCloudConfigModel, propertySource: PropertySource) {
		// The scheme match ignores case. A present value that matches no constant, such as "ftp",
		// falls back to HTTP. An absent key leaves the model's default untouched.
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.scheme")?.let { value ->
			model.scheme = VaultCloudConfigModel.Scheme.values()
				.firstOrNull { it.name.lowercase() == value.lowercase() }
				?: VaultCloudConfigModel.Scheme.HTTP
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.host")?.let {
			model.host = it
		}
		// Port and timeout are copied as raw strings; no numeric parsing or range check happens
		// here.
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.port")?.let {
			model.port = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.timeout")?.let {
			model.connectionTimeout = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.backend")?.let {
			model.backend = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.default-key")?.let {
			model.defaultKey = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.path-to-key")?.let {
			model.pathToKey = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.profile-separator")?.let {
			model.profileSeparator = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.kv-version")?.let {
			model.kvVersion = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.namespace")?.let {
			model.namespace = it
		}
		propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.skip-ssl-validation")?.let {
			// Only the exact string "true" gives true. "TRUE", "yes" or "1" all set false rather
			// than leaving the default.
			model.skipSslValidation = it == "true"
		}
	}

	private fun readProxySettings(model: VaultCloudConfigModel, propertySource: PropertySource) {
		// HTTPS proxy keys take priority. If keys exist under both proxy.https. and proxy.http.,
		// only the https values are read and the http ones are ignored.
		val scheme = when {
			propertySource.properties.any { it.key.startsWith("${VaultCloudConfigProvider.VAULT_PREFIX}.proxy.https.") } -> "https"
			propertySource.properties.any { it.key.startsWith("${VaultCloudConfigProvider.VAULT_PREFIX}.proxy.http.") } -> "http"
			else -> null
		}
		// With no proxy keys at all, nothing is written, so useProxy keeps the model's default.
		if (scheme != null) {
			model.proxySettings.useProxy = true
			model.proxySettings.isHttps = scheme == "https"

			// The chosen scheme is spliced into each key; for "https" this reads the prefix
			// followed by ".proxy.https.host".
			propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.proxy.$scheme.host")?.let {
				model.proxySettings.host = it
			}
			propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.proxy.$scheme.port")?.let {
				model.proxySettings.port = it
			}
			propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.proxy.$scheme.non-proxy-hosts")?.let {
				model.proxySettings.nonProxyHosts = it
			}
			propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.proxy.$scheme.username")?.let {
				model.proxySettings.username = it
			}
			propertySource.getPropertyValue("${VaultCloudConfigProvider.VAULT_PREFIX}.proxy.$scheme.password")?.let {
				model.proxySettings.password = it
			}
		}
	}
}
