/*
 * Writes a VaultCloudConfigModel back into the property source under
 * spring.cloud.config.server.vault keys. writeModel makes three passes in a fixed order: first the
 * connection and key settings, then the chosen authentication method with only that method's keys,
 * then proxy settings, which are written only when a proxy is in use. Every key goes through
 * updateOrDeleteProperty with the model's current value. Nothing is written when the context has
 * no property source.
 */
package com.telsaria.ampsbb.cloud.server.providers.vault

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurer
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.providers.vault.VaultCloudConfigModel.AuthenticationMethod
import com.telsaria.ampsbb.facet.SpringModuleConfigurer

/**
 * Applies [VaultCloudConfigModel] modifications to property source.
 */
internal class VaultCloudConfigConfigurer(
    provider: VaultCloudConfigProvider,
    context: CloudConfigContext,
    model: VaultCloudConfigModel,
    parent: SpringModuleConfigurer? = null
) : CloudConfigConfigurer<VaultCloudConfigModel>(provider, context, model, parent) {

    override fun writeModel() {
        val propertySource = propertySource ?: return

        // VaultCloudConfigModel.DEFAULT is passed as the reference value for the one key that
        // takes an explicit default, skip-ssl-validation.
        writeVaultProperties(propertySource, VaultCloudConfigModel.DEFAULT)
        writeAuthentication(propertySource)
        writeProxySettings(propertySource)
    }

    private fun writeAuthentication(propertySource: PropertySource) {
        // With no method chosen, neither the authentication key nor any credential key is written,
        // so whatever authentication keys already exist stay as they are.
        val authenticationMethod = model.authenticationMethod ?: return
        with(propertySource) {
            // The enum constant name is written unchanged, so APPROLE stays upper case, while the
            // scheme below is lower-cased.
            updateOrDeleteProperty("spring.cloud.config.server.vault.authentication", authenticationMethod.name)
        }

        // Only the selected method's keys are written. Keys from other methods are not touched
        // here, so switching from TOKEN to CERT leaves an existing token key in place.
        when (authenticationMethod) {
            AuthenticationMethod.TOKEN -> writeTokenAuthentication(propertySource)
            AuthenticationMethod.APPROLE -> writeAppRoleAuthentication(propertySource)
            AuthenticationMethod.CERT -> writeSslAuthentication(propertySource)
        }
    }

    /**
     * For CERT, the key store, the trust store, their passwords and the cert auth path all come
     * from the sslAuthentication sub-model.
     */
    private fun writeSslAuthentication(propertySource: PropertySource) {
        with(propertySource) {
            updateOrDeleteProperty("spring.cloud.config.server.vault.ssl.key-store", model.sslAuthentication.keyStore)
            updateOrDeleteProperty(
                "spring.cloud.config.server.vault.ssl.key-store-password",
                model.sslAuthentication.keyStorePassword
            )
            updateOrDeleteProperty("spring.cloud.config.server.vault.ssl.trust-store", model.sslAuthentication.trustStore)
            updateOrDeleteProperty(
                "spring.cloud.config.server.vault.ssl.trust-store-password",
                model.sslAuthentication.trustStorePassword
            )
            updateOrDeleteProperty("spring.cloud.config.server.vault.ssl.cert-auth-path", model.sslAuthentication.certAuthPath)
        }
    }

    /**
     * For APPROLE, the path, role, role id and secret id all come from the appRoleAuthentication
     * sub-model.
     */
    private fun writeAppRoleAuthentication(propertySource: PropertySource) {
        with(propertySource) {
            updateOrDeleteProperty(
                "spring.cloud.config.server.vault.app-role.app-role-path",
                model.appRoleAuthentication.appRolePath
            )
            updateOrDeleteProperty("spring.cloud.config.server.vault.app-role.role", model.appRoleAuthentication.role)
            updateOrDeleteProperty("spring.cloud.config.server.vault.app-role.role-id", model.appRoleAuthentication.roleId)
            updateOrDeleteProperty("spring.cloud.config.server.vault.app-role.secret-id", model.appRoleAuthentication.secretId)
        }
    }

    private fun writeTokenAuthentication(propertySource: PropertySource) {
        with(propertySource) {
            updateOrDeleteProperty("spring.cloud.config.server.vault.token", model.tokenAuthentication.token)
        }
    }

    private fun writeProxySettings(propertySource: PropertySource) {
        val proxySettings = model.proxySettings
        // When useProxy is false the method returns at once, so existing proxy keys are neither
        // rewritten nor cleared.
        if (!proxySettings.useProxy) return
        // The scheme is part of every proxy key. For example, isHttps true gives
        // "spring.cloud.config.server.vault.proxy.https.host". Each call writes one scheme branch,
        // and keys under the other branch are not touched.
        val scheme = if (proxySettings.isHttps) "https" else "http"

        with(propertySource) {
            updateOrDeleteProperty("spring.cloud.config.server.vault.proxy.${scheme}.host", proxySettings.host)
            updateOrDeleteProperty("spring.cloud.config.server.vault.proxy.${scheme}.port", proxySettings.port)
            updateOrDeleteProperty(
                "spring.cloud.config.server.vault.proxy.${scheme}.non-proxy-hosts",
                proxySettings.nonProxyHosts
            )
            updateOrDeleteProperty("spring.cloud.config.server.vault.proxy.${scheme}.username", proxySettings.username)
            updateOrDeleteProperty("spring.cloud.config.server.vault.proxy.${scheme}.password", proxySettings.password)
        }
    }

    private fun writeVaultProperties(
        propertySource: PropertySource,
        defaultModel: VaultCloudConfigModel
    ) {
        // The scheme enum's name is lower-cased before it is written, unlike the authentication
        // method name.
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.scheme", model.scheme.name.lowercase())
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.host", model.host)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.port", model.port)
        // The model field connectionTimeout maps to the plain "timeout" key, so the field and key
        // names differ.
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.timeout", model.connectionTimeout)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.backend", model.backend)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.default-key", model.defaultKey)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.path-to-key", model.pathToKey)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.profile-separator", model.profileSeparator)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.kv-version", model.kvVersion)
        propertySource.updateOrDeleteProperty("spring.cloud.config.server.vault.namespace", model.namespace)
        // This is the only key here given a defaultValue. Both sides are compared as strings from
        // toString, for example "false" against the default model's "false".
        propertySource.updateOrDeleteProperty(
            "spring.cloud.config.server.vault.skip-ssl-validation",
            model.skipSslValidation.toString(),
            defaultValue = defaultModel.skipSslValidation.toString()
        )
    }
}
