/*
 * Builds the property-table rows an inspector shows for a Spring Cloud Config server, with each
 * row bound to one key of the underlying property source. createPTableItems first resolves the
 * element's module and wraps it with the property source in a CloudConfigContext. It asks
 * CloudConfigServerManager for the active profiles, then lists the fixed server settings, followed
 * by one group per provider that can supply a nested model. Which provider groups start expanded,
 * and whether the keystore rows appear at all, depends on property values read at the moment the
 * table is built.
 */
package com.telsaria.ampsbb.cloud.server

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle.message
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.util.SpringIcons

class CloudConfigServerInspectorModel(source: PropertySource) :
    PropertySourceSpringInspectorModel(source) {

    /**
     * Nothing is shown when there is no element or its module cannot be resolved. refreshHandler
     * is not used by the server rows themselves; it is only handed on to each provider's nested
     * model.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        val psiModule = psiElement?.module ?: return emptyList()

        val context = CloudConfigContext(psiModule, propertySource)

        // Read once, so every provider group is checked against the same list. For example,
        // spring.profiles.active "git, Vault" gives ["git","vault"]: a provider whose profileName
        // is "vault" starts expanded and one named "jdbc" starts collapsed. Because the entries
        // are lower-cased, a profileName containing capitals never matches.
        val enabledProfiles = CloudConfigServerManager.getInstance(project).getEnabledConfigurations(context)

        return buildPTableItems {
            // The server-wide settings are added first, so they sit above every provider group.
            cloudConfigurationItems(this@CloudConfigServerInspectorModel)

            // A provider whose buildInspectorModel returns null is skipped, so no empty group is
            // added for it.
            CloudConfigProvider.providers(project).forEach { provider ->
                val model = provider.buildInspectorModel(null, context) ?: return@forEach

                // The group title and tooltip come from the provider's presentation, and the
                // tooltip is computed only when the lambda is called.
                group(provider.presentation.name,
                    expanded = enabledProfiles.contains(provider.presentation.profileName),
                    tooltipProvider = { provider.presentation.description }) {
                    // The nested rows receive the caller's refreshHandler, so edits inside a
                    // provider group use the same refresh path.
                    items(model.createPTableItems(refreshHandler))
                }
            }
        }
    }

    /**
     * Written as an extension on the DSL container so that item and group add rows to the table
     * under construction. Each row is tied to model, which is passed in explicitly.
     */
    private fun PTableItemsContainer.cloudConfigurationItems(model: CloudConfigServerInspectorModel) {
        // Defaults are taken from CloudConfigServerModel.DEFAULT, so a key that is not set
        // displays the same value the server model assumes.
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.default-application-name",
                message("cloud.config.server.defaultApplicationName"),
                tooltip = message("cloud.config.server.defaultApplicationName.tooltip"),
                defaultValue = CloudConfigServerModel.DEFAULT.defaultApplicationName
            )
        )

        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.default-profile",
                message("cloud.config.server.defaultProfile"),
                tooltip = message("cloud.config.server.defaultProfile.tooltip"),
                defaultValue = CloudConfigServerModel.DEFAULT.defaultProfile
            )
        )

        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.default-label",
                message("cloud.config.server.defaultLabel"),
                tooltip = message("cloud.config.server.defaultLabel.tooltip"),
                defaultValue = CloudConfigServerModel.DEFAULT.defaultLabel
            )
        )

        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.prefix",
                message("cloud.config.server.prefix"),
                tooltip = message("cloud.config.server.prefix.tooltip"),
                defaultValue = CloudConfigServerModel.DEFAULT.prefix
            )
        )

        // Only propertyKey is named here; the arguments after it are positional. They therefore
        // have to follow the constructor's order of name, default and tooltip, and swapping them
        // would not compile or would mislabel the row.
        item(
            BooleanPropertyPTableItem(
                model,
                propertyKey = "spring.cloud.config.server.bootstrap",
                message("cloud.config.server.bootstrapServer"),
                CloudConfigServerModel.DEFAULT.bootstrapServer,
                message("cloud.config.server.bootstrapServer.tooltip")
            )
        )

        item(
            BooleanPropertyPTableItem(
                model,
                propertyKey = "spring.cloud.config.server.accept-empty",
                message("cloud.config.server.acceptEmptyConfiguration"),
                CloudConfigServerModel.DEFAULT.acceptEmptyConfiguration,
                message("cloud.config.server.acceptEmptyConfiguration.tooltip")
            )
        )

        item(
            BooleanPropertyPTableItem(
                model,
                propertyKey = "spring.cloud.config.server.fail-on-composite-error",
                message("cloud.config.server.failOnCompositeError"),
                CloudConfigServerModel.DEFAULT.failOnCompositeError,
                message("cloud.config.server.failOnCompositeError.tooltip")
            )
        )

        // The enable switch is always listed, so encryption can be turned on even while the rest
        // of the group is hidden.
        group(message("cloud.config.server.encryption")) {
            item(
                BooleanPropertyPTableItem(
                    model,
                    propertyKey = "spring.cloud.config.server.encrypt.enabled",
                    name = message("cloud.config.server.enabled"),
                    defaultValue = false
                )
            )

            // Only the exact string "true" counts. "TRUE", " true" or a missing key all keep the
            // extra rows hidden. The value is read while the table is built, so flipping the
            // switch changes the rows only after the items are built again.
            val isEnabledEncryption =
                propertySource.getPropertyValue("spring.cloud.config.server.encrypt.enabled") == "true"

            // Key and keystore settings are shown only while encryption is switched on
            if (isEnabledEncryption) {
                item(
                    BooleanPropertyPTableItem(
                        model,
                        propertyKey = "spring.cloud.config.server.encrypt.plain-text-encrypt",
                        name = message("cloud.config.server.encryption.plainTextEncrypt.caption"),
                        defaultValue = false,
                        tooltip = message("cloud.config.server.encryption.plainTextEncrypt")
                    )
                )
                // Unlike the keystore rows, this one has no default value, and its key sits under
                // encrypt rather than the server prefix.
                item(
                    StringPropertyPTableItem(
                        model,
                        propertyKey = "encrypt.key",
                        name = message("cloud.config.server.encryption.key"),
                        tooltip = message("cloud.config.server.encryption.key.tooltip")
                    )
                )

                // The keystore defaults come from
                // CloudConfigServerModel.Encryption.Keystore.DEFAULT instead of the top-level
                // DEFAULT.
                item(
                    StringPropertyPTableItem(
                        model,
                        propertyKey = "encrypt.key-store.location",
                        name = message("cloud.config.server.encryption.asymmetric.location"),
                        tooltip = message("cloud.config.server.encryption.asymmetric.location.tooltip"),
                        defaultValue = CloudConfigServerModel.Encryption.Keystore.DEFAULT.location
                    )
                )

                item(
                    StringPropertyPTableItem(
                        model,
                        propertyKey = "encrypt.key-store.password",
                        name = message("cloud.config.server.encryption.asymmetric.password"),
                        tooltip = message("cloud.config.server.encryption.asymmetric.password.tooltip"),
                        defaultValue = CloudConfigServerModel.Encryption.Keystore.DEFAULT.password
                    )
                )

                item(
                    StringPropertyPTableItem(
                        model,
                        propertyKey = "encrypt.key-store.alias",
                        name = message("cloud.config.server.encryption.asymmetric.alias"),
                        tooltip = message("cloud.config.server.encryption.asymmetric.alias.tooltip"),
                        defaultValue = CloudConfigServerModel.Encryption.Keystore.DEFAULT.alias
                    )
                )

                item(
                    StringPropertyPTableItem(
                        model,
                        propertyKey = "encrypt.key-store.type",
                        name = message("cloud.config.server.encryption.asymmetric.type"),
                        tooltip = message("cloud.config.server.encryption.asymmetric.type.tooltip"),
                        defaultValue = CloudConfigServerModel.Encryption.Keystore.DEFAULT.type
                    )
                )
            }
        }
    }

    /**
     * The inspector header uses the localized server title and the Spring Boot module icon, and
     * passes null in the middle slot.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation =
        InspectorModel.InfoPresentation(
            message("spring.cloud.config.server"),
            null, SpringIcons.Configurations.springBootModuleIcon
        )
}
