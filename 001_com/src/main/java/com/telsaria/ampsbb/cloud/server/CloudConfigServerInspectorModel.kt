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

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        // Without a module there is no context to build from, so the inspector shows no rows at
        // all.
        val psiModule = psiElement?.module ?: return emptyList()

        val context = CloudConfigContext(psiModule, propertySource)

        // Active profiles are read once, before any row is built, so every provider group below is
        // checked against the same snapshot.
        val enabledProfiles = CloudConfigServerManager.getInstance(project).getEnabledConfigurations(context)

        return buildPTableItems {
            cloudConfigurationItems(this@CloudConfigServerInspectorModel)

            // A provider that returns no inspector model gets no group, even when its profile is
            // active.
            CloudConfigProvider.providers(project).forEach { provider ->
                val model = provider.buildInspectorModel(null, context) ?: return@forEach

                // The group's checkbox reflects whether the provider's profile name is in the
                // active list. That list is trimmed and lower-cased, so a profile name with
                // upper-case letters never shows as checked.
                group(provider.presentation.name,
                    checkedProvider = enabledProfiles.contains(provider.presentation.profileName),
                    description = { provider.presentation.description }) {
                    // Provider rows receive the same refresh handler, so edits inside a group
                    // refresh the whole inspector.
                    items(model.createPTableItems(refreshHandler))
                }
            }
        }
    }

    /**
     * Rows appear in the order they are added here. Defaults come from
     * CloudConfigServerModel.DEFAULT, so the table shows the same values the server model assumes
     * when a property is unset.
     */
    private fun PTableItemsContainer.cloudConfigurationItems(model: CloudConfigServerInspectorModel) {
        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.default-application-name",
                message("cloud.config.server.defaultApplicationName"),
                tooltipText = message("cloud.config.server.defaultApplicationName.tooltip"),
                default = CloudConfigServerModel.DEFAULT.defaultApplicationName
            )
        )

        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.default-profile",
                message("cloud.config.server.defaultProfile"),
                tooltipText = message("cloud.config.server.defaultProfile.tooltip"),
                default = CloudConfigServerModel.DEFAULT.defaultProfile
            )
        )

        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.default-label",
                message("cloud.config.server.defaultLabel"),
                tooltipText = message("cloud.config.server.defaultLabel.tooltip"),
                default = CloudConfigServerModel.DEFAULT.defaultLabel
            )
        )

        item(
            StringPropertyPTableItem(
                model,
                "spring.cloud.config.server.prefix",
                message("cloud.config.server.prefix"),
                tooltipText = message("cloud.config.server.prefix.tooltip"),
                default = CloudConfigServerModel.DEFAULT.prefix
            )
        )

        item(
            BooleanPropertyPTableItem(
                model,
                propertyName = "spring.cloud.config.server.bootstrap",
                message("cloud.config.server.bootstrapServer"),
                CloudConfigServerModel.DEFAULT.bootstrapServer,
                message("cloud.config.server.bootstrapServer.tooltip")
            )
        )

        item(
            BooleanPropertyPTableItem(
                model,
                propertyName = "spring.cloud.config.server.accept-empty",
                message("cloud.config.server.acceptEmptyConfiguration"),
                CloudConfigServerModel.DEFAULT.acceptEmptyConfiguration,
                message("cloud.config.server.acceptEmptyConfiguration.tooltip")
            )
        )

        item(
            BooleanPropertyPTableItem(
                model,
                propertyName = "spring.cloud.config.server.fail-on-composite-error",
                message("cloud.config.server.failOnCompositeError"),
                CloudConfigServerModel.DEFAULT.failOnCompositeError,
                message("cloud.config.server.failOnCompositeError.tooltip")
            )
        )

        // The enabled switch is always shown, so encryption can be turned on even while the other
        // settings are hidden.
        group(message("cloud.config.server.encryption")) {
            item(
                BooleanPropertyPTableItem(
                    model,
                    propertyName = "spring.cloud.config.server.encrypt.enabled",
                    title = message("cloud.config.server.enabled"),
                    default = false
                )
            )

            // This is an exact string comparison on the stored value. "TRUE" or " true" count as
            // off and hide the settings below. A missing property also counts as off, which
            // matches the switch's default of false.
            val isEnabledEncryption =
                propertySource.getPropertyValue("spring.cloud.config.server.encrypt.enabled") == "true"

            // Key and keystore settings are shown only while encryption is switched on
            if (isEnabledEncryption) {
                item(
                    BooleanPropertyPTableItem(
                        model,
                        propertyName = "spring.cloud.config.server.encrypt.plain-text-encrypt",
                        title = message("cloud.config.server.encryption.plainTextEncrypt.caption"),
                        default = false,
                        tooltipText = message("cloud.config.server.encryption.plainTextEncrypt")
                    )
                )
                // This has no default, so an unset key shows as empty rather than as a fallback
                // value.
                item(
                    StringPropertyPTableItem(
                        model,
                        propertyName = "encrypt.key",
                        title = message("cloud.config.server.encryption.key"),
                        tooltipText = message("cloud.config.server.encryption.key.tooltip")
                    )
                )

                item(
                    StringPropertyPTableItem(
                        model,
                        propertyName = "encrypt.key-store.location",
                        title = message("cloud.config.server.encryption.asymmetric.location"),
                        tooltipText = message("cloud.config.server.encryption.asymmetric.location.tooltip"),
                        default = CloudConfigServerModel.Encryption.Keystore.DEFAULT.location
                    )
                )

                item(
                    StringPropertyPTableItem(
                        model,
                        propertyName = "encrypt.key-store.password",
                        title = message("cloud.config.server.encryption.asymmetric.password"),
                        tooltipText = message("cloud.config.server.encryption.asymmetric.password.tooltip"),
                        default = CloudConfigServerModel.Encryption.Keystore.DEFAULT.password
                    )
                )

                item(
                    StringPropertyPTableItem(
                        model,
                        propertyName = "encrypt.key-store.alias",
                        title = message("cloud.config.server.encryption.asymmetric.alias"),
                        tooltipText = message("cloud.config.server.encryption.asymmetric.alias.tooltip"),
                        default = CloudConfigServerModel.Encryption.Keystore.DEFAULT.alias
                    )
                )

                item(
                    StringPropertyPTableItem(
                        model,
                        propertyName = "encrypt.key-store.type",
                        title = message("cloud.config.server.encryption.asymmetric.type"),
                        tooltipText = message("cloud.config.server.encryption.asymmetric.type.tooltip"),
                        default = CloudConfigServerModel.Encryption.Keystore.DEFAULT.type
                    )
                )
            }
        }
    }

    /**
     * The title and icon identify this inspector section. They do not depend on the property
     * source.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation =
        InspectorModel.InfoPresentation(
            message("spring.cloud.config.server"),
            icon = SpringIcons.Configurations.springBootModuleIcon
        )
}
