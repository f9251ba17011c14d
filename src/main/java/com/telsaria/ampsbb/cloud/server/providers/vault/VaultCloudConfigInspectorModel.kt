/*
 * Builds the rows of an inspector property table for a Vault-backed cloud config server property
 * source, using the buildPTableItems DSL. createPTableItems adds an enable row, then the core
 * Vault settings, an authentication group and a connection group, in that order. Every row is
 * bound to one `spring.cloud.config.server.vault.*` key and shows the matching value from
 * VaultCloudConfigModel.DEFAULT as its default or prompt. Some rows depend on what the property
 * source holds when the table is built. The rows for the chosen authentication method are added
 * only for that method, and the proxy subgroup is added only if proxy keys already exist.
 */
package com.telsaria.ampsbb.cloud.server.providers.vault

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.cloud.CloudIcons
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.inspector.EnableConfigurationItem
import com.telsaria.ampsbb.cloud.server.providers.vault.VaultCloudConfigModel.AuthenticationMethod
import com.telsaria.ampsbb.cloud.server.providers.vault.VaultCloudConfigModel.Scheme
import com.telsaria.ampsbb.inspector.dsl.PTableGroupConfigurer
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.EnumPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem

/**
 * The constructor passes `context.propertySource!!` to the superclass, so a context without a
 * property source throws NullPointerException here. `provider` and `context` are kept so the
 * enable row can be built from them.
 */
class VaultCloudConfigInspectorModel(
        val provider: CloudConfigProvider<*>,
        val context: CloudConfigContext
) : PropertySourceSpringInspectorModel(context.propertySource!!) {
    /**
     * Builds the rows in a fixed order: enable toggle, Vault settings, authentication, connection.
     * Each helper below is an extension on the builder's container, so it appends rows straight
     * into the list being built.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            // Inside the builder lambda, `this` is the builder's receiver, so the qualified `this`
            // is needed to reach the inspector model that every row reads and writes through.
            val model = this@VaultCloudConfigInspectorModel
            // One shared default model supplies the defaults and prompts for every row in the
            // table.
            val defaultModel = VaultCloudConfigModel.DEFAULT

            // The enable row comes first and is the only row that gets the provider and the
            // context rather than a property key.
            item(EnableConfigurationItem(model, provider, context))
            vaultSettingsGroup(model, defaultModel)
            authenticationGroup(model, defaultModel)
            connectionSettings(model, defaultModel)
        }
    }

    /**
     * Adds an authentication group holding a method selector. Under the selector it adds only the
     * rows for the method currently stored in the property source.
     */
    private fun PTableItemsContainer.authenticationGroup(
            model: VaultCloudConfigInspectorModel,
            defaultModel: VaultCloudConfigModel
    ) {
        // The group title and the selector's property key are both
        // "spring.cloud.config.server.vault.authentication".
        group(
                SpringCloudBundle.message("spring.cloud.config.server.vault.authentication")
        ) {
            // Authentication method
            item(
                    EnumPropertyPTableItem(
                            model,
                            "spring.cloud.config.server.vault.authentication",
                            SpringCloudBundle.message("spring.cloud.config.server.vault.authenticationMethod"),
                            AuthenticationMethod::class.java,
                            prompt = defaultModel.authenticationMethod?.name?.lowercase(),
                            optionValueProvider = {
                                it.name.lowercase()
                            }
                    )
            )

            // Maps the stored text to an enum constant by comparing lowercased names, so
            // "AppRole", "APPROLE" and "approle" all resolve to APPROLE. A missing property, or a
            // value that matches no constant, gives null. The selector writes lowercased names
            // through its optionValueProvider, so values it writes always match here.
            val authenticationMethod = propertySource.getPropertyValue("spring.cloud.config.server.vault.authentication")?.let { value ->
                AuthenticationMethod.values().firstOrNull {
                    // Both sides are lowercased, so the enum's own casing has no effect on the
                    // match.
                    value.lowercase() == it.name.lowercase()
                }
            }

            // Null, or any constant not listed below, falls to the empty else branch, and the
            // group then shows only the selector. The chosen method is read while the rows are
            // built. Changing the selector changes the rows below it only after the table is built
            // again.
            when (authenticationMethod) {
                // TOKEN adds a single row for the token.
                AuthenticationMethod.TOKEN -> {
                    tokenAuthentication(model, defaultModel)
                }
                // APPROLE adds the role path, role, role id and secret id rows.
                AuthenticationMethod.APPROLE -> {
                    appRoleAuthentication(model, defaultModel)
                }
                // CERT adds the key-store and trust-store rows, which live under the `ssl.` keys.
                AuthenticationMethod.CERT -> {
                    sslAuthentication(model, defaultModel)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Adds the CERT rows for five `ssl.*` keys: key store, key-store password, trust store,
     * trust-store password and cert-auth path. Each default comes from
     * `defaultModel.sslAuthentication`.
     */
    private fun PTableItemsContainer.sslAuthentication(model: VaultCloudConfigInspectorModel, defaultModel: VaultCloudConfigModel) {
        // SSL authentication
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.ssl.key-store",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.keyStore"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.keyStore.tooltip"),
                        defaultValue = defaultModel.sslAuthentication.keyStore
                )
        )
        // The key-store password is edited as an ordinary string row, like the other fields in
        // this group.
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.ssl.key-store-password",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.keyStorePassword"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.keyStorePassword.tooltip"),
                        defaultValue = defaultModel.sslAuthentication.keyStorePassword
                )
        )
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.ssl.trust-store",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.trustStore"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.trustStore.tooltip"),
                        defaultValue = defaultModel.sslAuthentication.trustStore
                )
        )
        // The trust-store password is also a plain string row.
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.ssl.trust-store-password",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.trustStorePassword"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.trustStorePassword.tooltip"),
                        defaultValue = defaultModel.sslAuthentication.trustStorePassword
                )
        )
        // The cert-auth path row closes the group, so the rows appear in the order they are added.
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.ssl.cert-auth-path",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.certAuthPath"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.certAuthPath.tooltip"),
                        defaultValue = defaultModel.sslAuthentication.certAuthPath
                )
        )
    }

    /**
     * Adds the APPROLE rows for four `app-role.*` keys. Each default comes from
     * `defaultModel.appRoleAuthentication`.
     */
    private fun PTableItemsContainer.appRoleAuthentication(
            model: VaultCloudConfigInspectorModel,
            defaultModel: VaultCloudConfigModel
    ) {
        // AppRole authentication
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.app-role.app-role-path",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.appRolePath"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.appRolePath.tooltip"),
                        defaultValue = defaultModel.appRoleAuthentication.appRolePath
                )
        )
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.app-role.role",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.role"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.role.tooltip"),
                        defaultValue = defaultModel.appRoleAuthentication.role
                )
        )
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.app-role.role-id",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.roleId"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.roleId.tooltip"),
                        defaultValue = defaultModel.appRoleAuthentication.roleId
                )
        )
        // The secret id is a plain string row, with its default taken from the same app-role
        // defaults.
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.app-role.secret-id",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.secretId"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.secretId.tooltip"),
                        defaultValue = defaultModel.appRoleAuthentication.secretId
                )
        )
    }

    /**
     * Adds the TOKEN row. The token is the one key in this group that sits directly under the
     * `vault.` prefix rather than a sub-prefix.
     */
    private fun PTableItemsContainer.tokenAuthentication(
            model: VaultCloudConfigInspectorModel,
            defaultModel: VaultCloudConfigModel
    ) {
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.token",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.token"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.token.tooltip"),
                        defaultValue = defaultModel.tokenAuthentication.token
                )
        )
    }

    /**
     * Adds the connection group: timeout, SSL-validation toggle, then the optional proxy subgroup.
     * The group is called with a second argument of `false`, as the proxy subgroup below is.
     */
    private fun PTableItemsContainer.connectionSettings(model: VaultCloudConfigInspectorModel, defaultModel: VaultCloudConfigModel) {
        group(
                SpringCloudBundle.message("spring.cloud.config.server.vault.connection"),
                false
        ) {
            // The timeout is a string row, so nothing here checks that the value is numeric.
            item(
                    StringPropertyPTableItem(
                            model,
                            "spring.cloud.config.server.vault.timeout",
                            SpringCloudBundle.message("spring.cloud.config.server.vault.connectionTimeout"),
                            tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.connectionTimeout.tooltip"),
                            defaultValue = defaultModel.connectionTimeout
                    )
            )

            // Skip-SSL-validation is the only boolean row in the table. Its default comes from
            // `defaultModel.skipSslValidation`.
            item(
                    BooleanPropertyPTableItem(
                            model,
                            "spring.cloud.config.server.vault.skip-ssl-validation",
                            SpringCloudBundle.message("spring.cloud.config.server.vault.skipSslValidation"),
                            defaultValue = defaultModel.skipSslValidation,
                            tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.skipSslValidation.tooltip")
                    )
            )

            // proxyGroup extends PTableGroupConfigurer, so it can only be called inside a group's
            // lambda like this one, and its subgroup nests under the connection group.
            proxyGroup(model, defaultModel)
        }
    }

    /**
     * Adds a proxy subgroup only when the property source already holds a proxy key. All five of
     * its rows use the detected proxy type in their keys.
     */
    private fun PTableGroupConfigurer.proxyGroup(model: VaultCloudConfigInspectorModel, defaultModel: VaultCloudConfigModel) {
        // https is checked first, so if keys exist under both prefixes, the https keys are shown
        // and the http keys get no rows. The trailing dot in each prefix keeps the two apart. For
        // example, "…vault.proxy.http.host" does not start with "…vault.proxy.https.", so a source
        // with only that key gives "http".
        val proxyType = when {
            propertySource.properties.any {
                it.key.startsWith("spring.cloud.config.server.vault.proxy.https.")
            } -> "https"
            propertySource.properties.any {
                it.key.startsWith("spring.cloud.config.server.vault.proxy.http.")
            } -> "http"
            else -> {
                // With no proxy keys at all, the type is null and the whole subgroup is left out.
                // The table itself offers no row that would create a first proxy key.
                null
            }
        }

        // From here on `proxyType` is known to be non-null, so the template below never builds a
        // key containing "null".
        if (proxyType != null) {
            group(
                    SpringCloudBundle.message("spring.cloud.config.server.vault.connection.proxy"),
                    false
            ) {
                // The key is built from the detected type. For "https" it becomes
                // "spring.cloud.config.server.vault.proxy.https.host".
                item(
                        StringPropertyPTableItem(
                                model,
                                "spring.cloud.config.server.vault.proxy.${proxyType}.host",
                                SpringCloudBundle.message("spring.cloud.config.server.vault.proxy.host"),
                                defaultValue = defaultModel.proxySettings.host
                        )
                )

                // The proxy port is a string row, like the main port row in the settings group.
                item(
                        StringPropertyPTableItem(
                                model,
                                "spring.cloud.config.server.vault.proxy.${proxyType}.port",
                                SpringCloudBundle.message("spring.cloud.config.server.vault.proxy.port"),
                                defaultValue = defaultModel.proxySettings.port
                        )
                )

                item(
                        StringPropertyPTableItem(
                                model,
                                "spring.cloud.config.server.vault.proxy.${proxyType}.username",
                                SpringCloudBundle.message("spring.cloud.config.server.vault.proxy.username"),
                                defaultValue = defaultModel.proxySettings.username
                        )
                )

                // The proxy rows have no tooltips, unlike most rows in this table.
                item(
                        StringPropertyPTableItem(
                                model,
                                "spring.cloud.config.server.vault.proxy.${proxyType}.password",
                                SpringCloudBundle.message("spring.cloud.config.server.vault.proxy.password"),
                                defaultValue = defaultModel.proxySettings.password
                        )
                )

                // Non-proxy hosts are edited as one string. Any splitting of that string is not
                // done here.
                item(
                        StringPropertyPTableItem(
                                model,
                                "spring.cloud.config.server.vault.proxy.${proxyType}.non-proxy-hosts",
                                SpringCloudBundle.message("spring.cloud.config.server.vault.proxy.nonProxyHosts"),
                                defaultValue = defaultModel.proxySettings.nonProxyHosts
                        )
                )
            }
        }
    }

    /**
     * Adds the core Vault rows straight into the top-level container, with no enclosing group.
     * These rows are scheme, host, port, backend, default key, path to key, profile separator, KV
     * version and namespace.
     */
    private fun PTableItemsContainer.vaultSettingsGroup(
            model: VaultCloudConfigInspectorModel,
            defaultModel: VaultCloudConfigModel
    ) {
        // The scheme selector writes lowercased enum names. Its prompt reads `defaultModel.scheme`
        // without a null check, whereas the authentication prompt uses `?.` on its default.
        item(
                EnumPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.scheme",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.scheme"),
                        Scheme::class.java,
                        prompt = defaultModel.scheme.name.lowercase(),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.scheme.tooltip"),
                        optionValueProvider = {
                            it.name.lowercase()
                        }
                )
        )
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.host",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.host"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.host.tooltip"),
                        defaultValue = defaultModel.host
                )
        )
        // The port is a string row, so its value is not parsed or range-checked here.
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.port",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.port"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.port.tooltip"),
                        defaultValue = defaultModel.port
                )
        )
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.backend",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.backend"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.backend.tooltip"),
                        defaultValue = defaultModel.backend
                )
        )
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.default-key",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.defaultKey"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.defaultKey.tooltip"),
                        defaultValue = defaultModel.defaultKey
                )
        )

        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.path-to-key",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.pathToKey"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.pathToKey.tooltip"),
                        defaultValue = defaultModel.pathToKey
                )
        )

        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.profile-separator",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.profileSeparator"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.profileSeparator.tooltip"),
                        defaultValue = defaultModel.profileSeparator
                )
        )

        // The KV version is a string row too, so any text is accepted as entered.
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.kv-version",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.kvVersion"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.kvVersion.tooltip"),
                        defaultValue = defaultModel.kvVersion
                )
        )

        // Namespace is the last row of the settings group and comes just before the authentication
        // group.
        item(
                StringPropertyPTableItem(
                        model,
                        "spring.cloud.config.server.vault.namespace",
                        SpringCloudBundle.message("spring.cloud.config.server.vault.namespace"),
                        tooltip = SpringCloudBundle.message("spring.cloud.config.server.vault.namespace.tooltip"),
                        defaultValue = defaultModel.namespace
                )
        )
    }

    /**
     * Supplies the inspector header: a bundle-localized title, `null` for the second field, and
     * the Vault provider icon.
     */
    override fun getPresentation() =
            InspectorModel.InfoPresentation(
                    SpringCloudBundle.message("cloud.config.server.vault.name"),
                    null, CloudIcons.Providers.vault
            )
}
